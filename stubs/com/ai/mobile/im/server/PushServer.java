// Stand-in for the push server (not available): a MINA server on ClientCodecFactory that keeps accounts, relays texts and replies.
package com.ai.mobile.im.server;

import com.ai.mobile.im.codec.ClientCodecFactory;
import com.ai.mobile.im.msg.RegisterMessage;
import com.ai.mobile.im.msg.ReplyMessage;
import com.ai.mobile.im.msg.TextMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Push server: each registered account maps to its session; a text message goes to its receiver's session; every
 * message is answered with a ReplyMessage (code 200, or 404 when the receiver is not online).
 * Start: {@code java ... com.ai.mobile.im.server.PushServer [port]} (or -Dpush.port=N; default 23456).
 */
public class PushServer extends IoHandlerAdapter {

    private final Map<String, IoSession> accounts = new ConcurrentHashMap<String, IoSession>();

    private NioSocketAcceptor acceptor;

    public void start(int port) throws IOException {
        acceptor = new NioSocketAcceptor();
        acceptor.setReuseAddress(true);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientCodecFactory()));
        acceptor.setHandler(this);
        acceptor.bind(new InetSocketAddress(port));
    }

    /** Unbinds and closes every session. */
    public void stop() {
        acceptor.dispose(true);
        accounts.clear();
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        String key;
        String code = "200";
        if (message instanceof RegisterMessage) {
            RegisterMessage register = (RegisterMessage) message;
            key = register.getHandleKey() != null ? register.getHandleKey() : register.getType();
            if ("client_unregister".equals(register.getHandleKey())) {
                accounts.remove(register.getAccount(), session);
            } else {
                accounts.put(register.getAccount(), session);
            }
        } else if (message instanceof TextMessage) {
            TextMessage text = (TextMessage) message;
            key = text.getType();
            IoSession to = accounts.get(text.getReceiver());
            if (to != null && to.isConnected()) {
                to.write(text);
            } else {
                code = "404";
            }
        } else {
            key = message.getClass().getSimpleName();
        }
        session.write(new ReplyMessage(key, code));
    }

    @Override
    public void sessionClosed(IoSession session) {
        accounts.values().removeIf(s -> s == session);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        System.err.println("push server: " + session.getRemoteAddress() + " " + cause);
        session.closeNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("push.port", "23456"));
        new PushServer().start(port);
        System.out.println("push server listening on port " + port);
    }
}
