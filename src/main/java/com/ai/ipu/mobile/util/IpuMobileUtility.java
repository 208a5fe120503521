/*
 * Turns throwables into IpuMobileException. The error overloads always throw one, print only logs
 * its message, and getBottomMessage reads the message of the deepest cause.
 */
package com.ai.ipu.mobile.util;

import android.util.Log;

public class IpuMobileUtility {

    /**
     * 获取底层消息
     *
     * @param e
     * @return
     */
    public static String getBottomMessage(Throwable e) {
        return getBottomException(e).getMessage();
    }

    /**
     * Follows getCause until it returns null, so for A caused by B caused by C, C is returned. A
     * null input returns null, which getBottomMessage then dereferences, so callers must pass a
     * non-null throwable.
     */
    private static Throwable getBottomException(Throwable e) {
        if (e == null) {
            return null;
        }
        if (e.getCause() != null) {
            return getBottomException(e.getCause());
        } else {
            return e;
        }
    }

    public static void error(Throwable e) {
        // An IpuMobileException is rethrown as is, so repeated calls do not nest it inside another
        // wrapper.
        if (e instanceof IpuMobileException) {
            throw (IpuMobileException) e;
        }
        throw new IpuMobileException(e);
    }

    public static void error(String msg, Throwable e) {
        throw new IpuMobileException(msg, e);
    }

    public static void error(String msg) {
        throw new IpuMobileException(msg);
    }

    public static void print(String tag, Throwable e) {
        IpuMobileException ipuException;
        if (e instanceof IpuMobileException) {
            ipuException = (IpuMobileException) e;
        } else {
            ipuException = new IpuMobileException(e);
        }
        Log.e(tag, ipuException.getMessage());
    }
}
