/*
 * Checked exception signalling that a message could not be written to its session.
 */
package com.ai.mobile.im.excep;

/**
 * 消息未能写出(会话已关闭或写超时).
 */
public class WriteToClosedSessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public WriteToClosedSessionException() {
        super("会话已关闭, 消息未写出");
    }
}
