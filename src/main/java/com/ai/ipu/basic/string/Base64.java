/*
 * Wraps java.util.Base64: encoding uses the basic encoder, with padding and no line breaks, and
 * decoding uses the MIME decoder.
 */
package com.ai.ipu.basic.string;

/**
 * 标准Base64编解码(RFC 4648字母表,带填充)
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 解码,忽略换行等空白字符
     */
    public static byte[] decodeByte(String data) {
        // The MIME decoder ignores any character outside the Base64 alphabet, not only whitespace.
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
