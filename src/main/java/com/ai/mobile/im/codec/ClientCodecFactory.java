package com.ai.mobile.im.codec;

import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;

/**
 * 推送客户端编解码工厂: String 与 AbstractMessage 以 Java 序列化收发(4 字节长度头 + 对象),
 * 推送服务端使用同一编解码.
 */
public class ClientCodecFactory extends ObjectSerializationCodecFactory {

    public ClientCodecFactory() {
        // Classes resolve through this library's loader, so decoded messages cast to its own types.
        super(ClientCodecFactory.class.getClassLoader());
        // Only the message classes and the data they carry may be deserialized.
        accept("com.ai.mobile.im.msg.*", "com.ailk.common.data.impl.*", "java.util.HashMap", "java.util.ArrayList",
                "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Boolean");
    }
}
