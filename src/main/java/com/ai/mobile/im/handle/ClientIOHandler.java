/*
 * Bridges MINA session events to broadcasts restricted to the app's package, so the rest of the
 * client reacts to connection and message events through receivers. Connection success, closure of
 * the current session, uncaught exceptions, received messages and completed sends each become a
 * distinct action. An idle session is simply closed, and that close then goes through
 * sessionClosed.
 */
package com.ai.mobile.im.handle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.connect.ConnectorManager;
import com.ai.mobile.im.msg.AbstractMessage;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端IO事件处理类
 */
public class ClientIOHandler extends IoHandlerAdapter {
	private final String TAG = "ClientIOHandler";
	
    private Context context;
    private ConnectorManager connectorManager;

    public ClientIOHandler(ConnectorManager connectorManager) {
    	this.connectorManager = connectorManager;
        // The Context is taken from the ConnectorManager once, at construction.
        this.context = connectorManager.getContext();
    }
    
    @Override
    public void sessionCreated(IoSession session) throws Exception {
        // CONNECTION_SUCCESS is broadcast at sessionCreated, earlier than sessionOpened, which
        // does nothing.
        Log.d(TAG, "客户端与服务端连接成功:" + session.getLocalAddress());
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.CONNECTION_SUCCESS");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        Log.d(TAG, "客户端与服务端连接断开:" + session.getLocalAddress());
        // 判断是否是最新连接的session产生断开
        if(connectorManager.getIoSession().getId() == session.getId()) {
        	Intent intent = new Intent();
        	intent.setAction("com.ai.mobile.im.CONNECTION_CLOSED");
        	intent.setPackage(context.getPackageName());
        	context.sendBroadcast(intent);
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
            throws Exception {
        Log.d(TAG, "客户端与服务端连接空闲(状态" + status.toString() + "):" + session.getLocalAddress());
        if(session != null) {
        	Log.d(TAG, "状态空闲,关闭连接");
            // close(true) closes at once without flushing pending writes; the close then reaches
            // sessionClosed like any other.
            session.close(true);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        Log.d(TAG, "客户端与服务端连接异常:" + session.getLocalAddress());
        Intent intent = new Intent();
        intent.setAction("com.ai.mobile.im.UNCAUGHT_EXCEPTION");
        intent.setPackage(context.getPackageName());
        // The Throwable travels as a Serializable extra, so receivers get the original cause.
        intent.putExtra("exception", cause);
        context.sendBroadcast(intent);
    }

    @Override
    public void messageReceived(IoSession session, Object message)throws Exception {
        Log.d(TAG, "客户端接收服务端信息:" + message);
        // Every incoming object must be an AbstractMessage, or this cast throws.
        AbstractMessage msg = (AbstractMessage) message;
        String type = msg.getType();

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        // "text" maps to MESSAGE_RECEIVED and "reply" to REPLY_RECEIVED; any other type is still
        // broadcast, but with no action set.
        if ("text".equals(type)) {
            intent.setAction("com.ai.mobile.im.MESSAGE_RECEIVED");
        } else if ("reply".equals(type)) {
            intent.setAction("com.ai.mobile.im.REPLY_RECEIVED");
        }
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }


    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        AbstractMessage msg = (AbstractMessage) message;
        Log.d(TAG, "客户端向服务端发送信息:" + msg);

        Intent intent = new Intent();
        // MINA calls messageSent once the message has been written, and only then is SENT_SUCCESS
        // broadcast.
        intent.setAction("com.ai.mobile.im.SENT_SUCCESS");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

}
