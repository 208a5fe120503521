/*
 * Defines the connect, reconnect, send, disconnect and destroy operations that ConnectorManager
 * runs on its worker thread. It also defines the two callbacks through which connect and send
 * failures are reported instead of thrown.
 */
package com.ai.mobile.im.connect;

import com.ai.mobile.im.msg.AbstractMessage;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 客户端连接处理接口
 */
public interface IConnectProcesser {

    IoSession connect(NioSocketConnector connector, String address, int port);

    IoSession reconnect(NioSocketConnector connector, String address, int port);

    void disconnect(IoSession session);

    boolean isConnected(NioSocketConnector connector, IoSession session);

    void send(IoSession session, AbstractMessage message);

    void destroy(NioSocketConnector connector, IoSession session);

    void connectException(Exception e);

    void sendException(Exception e, AbstractMessage message);
}
