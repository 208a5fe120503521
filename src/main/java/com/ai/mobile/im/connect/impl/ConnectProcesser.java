/*
 * Manages one MINA client connection to the push server and reports what happens to it as
 * broadcasts limited to the app's own package. connect makes a single blocking attempt. reconnect
 * keeps retrying on a growing delay until it gets a connected session. send waits up to ten
 * seconds for a write to finish. Failures and teardown are announced through SENT_FAILED,
 * CONNECTION_FAILED and CONNECTION_DESTROY intents. The Context given to the constructor is used
 * for every broadcast and for reRegister after a successful reconnect.
 */
package com.ai.mobile.im.connect.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.PushManager;
import com.ai.mobile.im.connect.IConnectProcesser;
import com.ai.mobile.im.excep.WriteToClosedSessionException;
import com.ai.mobile.im.msg.AbstractMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 客户端连接管理封装类
 */
public class ConnectProcesser implements IConnectProcesser {

    private static final String TAG = ConnectProcesser.class.getSimpleName();

    // 重连检测时间列表（5秒、10秒、20秒、30秒）
    public int[] reconnection_times = {5 * 1000, 10 * 1000, 20 * 1000, 30 * 1000};

    private Context context;

    public ConnectProcesser(Context context) {
        this.context = context;

    }

    /**
     * 建立到服务器的连接
     */
    @Override
    public IoSession connect(NioSocketConnector connector, String address,
                             int port) {
        // The calling thread is held until the attempt finishes, whether it succeeds or fails.
        ConnectFuture future = connector.connect(new InetSocketAddress(
                address, port));
        // 等待连接创建完成
        future.awaitUninterruptibly();
        // 得到session
        IoSession session = future.getSession();
        return session;
    }

    /**
     * 重新连接服务器
     */
    @Override
    public IoSession reconnect(NioSocketConnector connector, String address,
                               int port) {
        // Stored as the connector's default address so that the argument-less connect() below
        // targets it on every attempt.
        connector.setDefaultRemoteAddress(new InetSocketAddress(address, port));
        //循环重新连接服务器，直到成功
        int retry_index, retry_num = reconnection_times.length;
        int delay_time = 0;
        // The loop has no exit condition and returns only once isConnected is true. The sleep
        // comes before each attempt, the first included: attempt 1 waits 5 s, attempt 2 waits 10
        // s, attempt 3 waits 20 s, attempt 4 waits 30 s, and every later attempt waits 30 s.
        for (retry_index = 0; ; retry_index++) {
            try {
                // 按顺序取重连间隔
                if (retry_index < retry_num) {
                    delay_time = reconnection_times[retry_index];
                }
                // 超出列表后一直使用最后一个间隔
                else {
                    delay_time = reconnection_times[retry_num - 1];
                }
                Thread.sleep(delay_time);
                ConnectFuture future = connector.connect();
                // 等待连接创建完成
                future.awaitUninterruptibly();
                // 获取session
                IoSession session = future.getSession();
                // 如果连接建立成功
                if (isConnected(connector, session)) {
                    Log.d(TAG, "断线重连[" + connector.getDefaultRemoteAddress().getHostName() + ":" + connector.getDefaultRemoteAddress().getPort() + "]成功");
                    // reRegister runs only after the new session is confirmed connected, just
                    // before it is returned.
                    PushManager.reRegister(context);
                    return session;
                }
            } catch (Exception e) {
                // Any exception from sleeping, connecting or reading the session lands here, and
                // the loop moves on to the next delay.
                Log.d(TAG, "重连服务器失败,[" + delay_time + "]秒再连接一次:" + e.getMessage());
            }
        }
    }

    @Override
    public void disconnect(IoSession session) {
        if (session != null) {
            // close(false) lets MINA flush pending writes before the session closes instead of
            // dropping them.
            session.close(false);
        }
    }

    /**
     * 判断网络是否连接
     */
    @Override
    public boolean isConnected(NioSocketConnector connector, IoSession session) {
        if (session != null && connector != null) {
            return session.isConnected();
        }
        return false;
    }

    /**
     * 发送消息方法
     */
    @Override
    public void send(IoSession session, AbstractMessage message) {
        WriteFuture future = session.write(message);
        // isWritten is false both when the write failed and when ten seconds pass without it
        // completing; either case is reported as SENT_FAILED carrying the message.
        future.awaitUninterruptibly(10, TimeUnit.SECONDS);
        if (!future.isWritten()) {
            Intent intent = new Intent();
            intent.setAction("com.ai.mobile.im.SENT_FAILED");
            intent.setPackage(context.getPackageName());
            intent.putExtra("exception", new WriteToClosedSessionException());
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        }

    }

    /**
     * 销毁连接
     */
    @Override
    public void destroy(NioSocketConnector connector, IoSession session) {
        if (session != null) {
            session.close(false);
            session.removeAttribute("account");
        }
        // A connector that is already disposed is left alone, so destroy can be called with one.
        if (connector != null && !connector.isDisposed()) {
            connector.dispose();
        }
        // CONNECTION_DESTROY is sent whatever the arguments were, even when both are null.
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.CONNECTION_DESTROY");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

    }

    @Override
    public void connectException(Exception e) {
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.CONNECTION_FAILED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("exception", e);
        context.sendBroadcast(intent);
    }

    @Override
    public void sendException(Exception e, AbstractMessage message) {
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.SENT_FAILED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("exception", e);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    protected Context getContext() {
        return context;
    }

}
