/*
 * Cuts strings to a byte budget in a given encoding without leaving a broken character at the end.
 */
package com.ai.ipu.count.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {

    public static String getLimitParams(String param, float beforeMax, float afterMax) throws UnsupportedEncodingException {
        try {
            byte[] originalParamsByte = param.getBytes("UTF-8");
            // Limits are in KB: with beforeMax 2 and afterMax 1, text over 2048 UTF-8 bytes is cut
            // to at most 1024 bytes.
            if (originalParamsByte.length > beforeMax * 1024) {
                param = subStr(param, (int) (afterMax * 1024), "UTF-8");
            }
            return param;
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 按字节截取（遮挡截取字符）
     *
     * @param text   目标串
     * @param cloumn 截取的字节数
     * @param tocode 编码
     * @return
     */
    public static String subStr(String text, int cloumn, String tocode) throws UnsupportedEncodingException {
        String result = "";
        byte[] tmp_b = new byte[cloumn];
        byte[] temp = text.getBytes(tocode); // 目标串的字节形式

        // cloumn must not exceed the encoded length, or arraycopy throws.
        System.arraycopy(temp, 0, tmp_b, 0, cloumn); //组装tmp_b
        result = new String(tmp_b, tocode);
        int len = result.length();
        String sub = text.substring(0, len);
        temp = sub.getBytes(tocode);
        // A cut inside a multi-byte character decodes to an extra replacement character: "a中" cut
        // to 2 bytes decodes to 2 chars, and "a中" re-encodes to 4 bytes, so the last char is
        // dropped, giving "a".
        if (temp.length > cloumn) { //当切断的字节数超出要求的字节数时才切
            result = text.substring(0, len - 1);
        }

        return result;
    }

}
