/*
 * Thin static wrappers over android.util.Log at debug, info, warn and error levels; the tag passes
 * through unchanged, and the three-argument error form also logs the throwable's stack trace.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

/**
 * 框架日志,消息为null时记为"null"
 */
public class IpuMobileLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
