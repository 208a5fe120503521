/*
 * Serialises every push-connection operation onto one daemon worker thread, because connecting and
 * reconnecting block. There is one instance per application context. connect lazily builds a MINA
 * connector with the serialization codec and tracks the resulting session. A close listener on
 * each session queues a reconnect while keepConnected holds and that session is still current.
 * send, disconnect and destroy are queued behind any pending connect, so they see its outcome.
 * Each actual operation is delegated to the IConnectProcesser from ProcesserManager.
 */
package com.ai.mobile.im.connect;

import android.content.Context;
import android.util.Log;

import com.ai.mobile.im.codec.ClientCodecFactory;
import com.ai.mobile.im.excep.SessionDisableException;
import com.ai.mobile.im.handle.ClientIOHandler;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.util.ProcesserManager;
import com.ai.mobile.im.util.PushUtility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 连接管理器(每个应用一个): 持有 MINA 连接器与当前会话. 连接、发送、断开、销毁依次在一个后台线程上执行,
 * 因为连接与重连会阻塞; 会话非主动关闭时重新连接.
 */
public class ConnectorManager {

    private static final String TAG = ConnectorManager.class.getSimpleName();

    /**
     * Replaced whenever a caller passes a different application context.
     */
    private static ConnectorManager instance;

    private final Context context;

    /**
     * A single thread runs tasks strictly in submission order, which lets connector, host and port
     * be plain fields touched only from that thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-connector");
        thread.setDaemon(true);
        return thread;
    });

    private NioSocketConnector connector;

    /**
     * Volatile because MINA threads write it in sessionCreated and read it in close listeners, and
     * getIoSession reads it from any thread.
     */
    private volatile IoSession ioSession;

    private String host;

    private int port;

    /** 为 true 时会话关闭后自动重连; disconnect/destroy 置为 false */
    private volatile boolean keepConnected;

    private ConnectorManager(Context context) {
        this.context = context;
    }

    public static synchronized ConnectorManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing application contexts rather than the caller's context means every activity of
        // one app shares one manager.
        if (instance == null || instance.context != app) {
            instance = new ConnectorManager(app);
        }
        return instance;
    }

    /**
     * Fetched on each call rather than cached, so it follows ProcesserManager if that rebuilds its
     * processer.
     */
    private IConnectProcesser processer() {
        return ProcesserManager.getInstance().getConnectProcesser(context);
    }

    public void connect(final String host, final int port) {
        executor.execute(() -> {
            // This is set before the connected check, so a connect call also re-enables
            // auto-reconnect after a disconnect.
            keepConnected = true;
            // If a session is already up, the call returns here and the new host and port are
            // ignored.
            if (processer().isConnected(connector, ioSession)) {
                return;
            }
            this.host = host;
            this.port = port;
            try {
                // The connector is built only once and reused by reconnects, until destroy clears
                // it.
                if (connector == null) {
                    connector = new NioSocketConnector();
                    connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
                    connector.setHandler(new ClientIOHandler(this) {
                        @Override
                        public void sessionCreated(IoSession session) throws Exception {
                            // MINA completes the connect only after this broadcasts success: the
                            // session is the current one before the app hears of it
                            ioSession = session;
                            super.sessionCreated(session);
                        }
                    });
                }
                // The returned session gets a close listener, so losing it later triggers a
                // reconnect.
                setIoSession(processer().connect(connector, host, port));
            } catch (Exception e) {
                Log.e(TAG, "连接服务器失败:" + host + ":" + port, e);
                // The connect failure (MINA's RuntimeIoException) carries the socket's cause.
                Throwable cause = PushUtility.getBottomException(e);
                // The processer receives the underlying cause when that cause is an Exception;
                // otherwise it receives the original exception.
                processer().connectException(cause instanceof Exception ? (Exception) cause : e);
            }
        });
    }

    private void setIoSession(final IoSession session) {
        ioSession = session;
        // The listener fires on a MINA thread and checks first, so no task is queued for stale
        // sessions or after a disconnect.
        session.getCloseFuture().addListener(future -> {
            if (keepConnected && session == ioSession) {
                executor.execute(() -> {
                    // The check is repeated on the worker because a disconnect, destroy or newer
                    // session may have been queued between the close and this task.
                    if (keepConnected && session == ioSession) {
                        Log.d(TAG, "连接已断开, 重新连接:" + host + ":" + port);
                        // Routing the reconnect result back through setIoSession chains a new
                        // close listener, so repeated drops keep reconnecting.
                        setIoSession(processer().reconnect(connector, host, port));
                    }
                });
            }
        });
    }

    public void send(final AbstractMessage message) {
        executor.execute(() -> {
            if (processer().isConnected(connector, ioSession)) {
                processer().send(ioSession, message);
            } else {
                // When no session is usable, the failure goes to sendException with the message
                // instead of being thrown to the caller.
                processer().sendException(new SessionDisableException(), message);
            }
        });
    }

    public void disconnect() {
        executor.execute(() -> {
            // Cleared before closing, so the close listener sees false and does not reconnect.
            keepConnected = false;
            processer().disconnect(ioSession);
        });
    }

    public void destroy() {
        executor.execute(() -> {
            keepConnected = false;
            processer().destroy(connector, ioSession);
            // Nulling the connector makes the next connect build a fresh one.
            connector = null;
        });
    }

    public IoSession getIoSession() {
        return ioSession;
    }

    public Context getContext() {
        return context;
    }
}
