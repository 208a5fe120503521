/*
 * Immutable server acknowledgement with message type "reply" that pairs the acknowledged key with
 * a status code.
 */
package com.ai.mobile.im.msg;

/**
 * 服务端对每条消息的应答.
 */
public class ReplyMessage extends AbstractMessage {

    private static final long serialVersionUID = 1L;

    /** 所应答消息的处理标识或类型 */
    private final String key;

    /** 200 已处理, 404 接收帐号不在线 */
    private final String code;

    public ReplyMessage(String key, String code) {
        super("reply");
        this.key = key;
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Produces text such as "ReplyMessage[key=String, code=200]", the form the client test
        // looks for.
        return "ReplyMessage[key=" + key + ", code=" + code + "]";
    }
}
