/*
 * Reported through sendException when a send finds no connected session.
 */
package com.ai.mobile.im.excep;

/**
 * 发送时没有可用的连接.
 */
public class SessionDisableException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionDisableException() {
        super("连接不可用, 消息未发送");
    }
}
