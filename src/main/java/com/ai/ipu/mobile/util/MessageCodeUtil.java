/*
 * Maps message codes to user-facing text; the map holds one code, clear_app_cache.
 * transMessageCode(String) returns null for an unknown code. The Exception overload falls back to
 * the exception's own message when it is not an IpuMobileException or its code has no entry.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 异常工具类
 */
public class MessageCodeUtil {

    private static Map<String, String> exceptionMessage = new HashMap<>();

    static {
        exceptionMessage.put("clear_app_cache", "系统启动异常，请尝试清除应用缓存并重新重启~");
    }

    /**
     * 转换异常信息
     */
    public static String transMessageCode(String messageCode) {
        return exceptionMessage.get(messageCode);
    }

    public static String transMessageCode(Exception e) {
        if (e instanceof IpuMobileException) {
            String messageCode = ((IpuMobileException) e).getMessageCode();
            String message = exceptionMessage.get(messageCode);
            if (message != null) {
                return message;
            } else {
                return e.getMessage();
            }
        } else {
            return e.getMessage();
        }
    }
}
