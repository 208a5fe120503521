/*
 * String helpers: an emptiness test, numbered placeholder replacement, and JSON shape checks that
 * use an org.json parse as the test.
 */
package com.ai.ipu.basic.string;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 用参数依次替换消息中的{0}、{1}...占位符
     */
    public static String bind(String message, String[] args) {
        if (message == null || args == null) {
            return message;
        }
        for (int i = 0; i < args.length; i++) {
            // Replaces in index order. Example: "{0} of {1}" with ["3","5"] gives "3 of 5". A null
            // element becomes "null". An argument that contains "{1}" is replaced again by a later
            // step.
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    /**
     * 是否为JSON对象文本
     */
    public static boolean isDataMap(String str) {
        // The cheap prefix check, which allows leading whitespace, avoids parsing text that is
        // clearly not an object. Any parse exception gives false.
        if (str == null || !str.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否为JSON数组文本
     */
    public static boolean isJSONArray(String str) {
        // Same rule as isDataMap, for text that starts with '['.
        if (str == null || !str.trim().startsWith("[")) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
