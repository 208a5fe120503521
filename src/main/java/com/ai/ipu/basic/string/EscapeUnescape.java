/*
 * Encodes text like JavaScript escape(). ASCII letters, digits and the SAFE characters pass
 * through, other characters below 256 become %XX, and all others become %uXXXX, with uppercase hex
 * padded by hex.
 */
package com.ai.ipu.basic.string;

/**
 * 与JavaScript的escape一致的编码,页面以unescape()还原
 */
public class EscapeUnescape {

    private static final String SAFE = "@*_+-./";

    public static String escape(String src) {
        if (src == null) {
            return null;
        }
        // Sized for the worst case of six output characters per input character ("%uXXXX").
        StringBuilder sb = new StringBuilder(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || SAFE.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                // Examples: a space gives "%20", 'é' gives "%E9", and '中' gives "%u4E2D". Each
                // half of a surrogate pair gets its own %u escape.
                sb.append('%').append(hex(c, 2));
            } else {
                sb.append("%u").append(hex(c, 4));
            }
        }
        return sb.toString();
    }

    private static String hex(char c, int width) {
        String h = Integer.toHexString(c).toUpperCase();
        while (h.length() < width) {
            h = "0" + h;
        }
        return h;
    }
}
