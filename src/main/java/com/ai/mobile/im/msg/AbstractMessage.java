package com.ai.mobile.im.msg;

import java.io.Serializable;

/**
 * 推送消息基类, 经 Intent 与 MINA 序列化传递.
 */
public abstract class AbstractMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    /** 处理标识, 如 client_unregister 表示注销 */
    private String handleKey;

    protected AbstractMessage(String type) {
        this.type = type;
    }

    /**
     * @return 消息类型: register, text, reply
     */
    public String getType() {
        return type;
    }

    public String getHandleKey() {
        return handleKey;
    }

    public void setHandleKey(String handleKey) {
        this.handleKey = handleKey;
    }
}
