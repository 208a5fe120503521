/*
 * Text message with message type "text" that carries content, sender and receiver.
 */
package com.ai.mobile.im.msg;

/**
 * 文本消息, 由服务端转发给接收帐号.
 */
public class TextMessage extends AbstractMessage {

    private static final long serialVersionUID = 1L;

    private String content;
    private String sender;
    private String receiver;
    /**
     * Fixed once at construction, so it records when the sender created the message and travels
     * with it when serialized.
     */
    private final long timestamp = System.currentTimeMillis();

    public TextMessage() {
        super("text");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * @return 创建时间(毫秒)
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // The timestamp is left out, so two messages with equal fields print identically.
        return "TextMessage[" + sender + "->" + receiver + ": " + content + "]";
    }
}
