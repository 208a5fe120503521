package com.ai.ipu.count.util;

/**
 * Description: IpuCountUtility<br>
 */
public class IpuCountUtility {

    /**
     * Description: 统一处理异常
     * @param throwable Throwable
     */
    public static void error(Throwable throwable) {
        // An IpuCountException is rethrown as is so it is not wrapped twice.
        if (throwable instanceof IpuCountException) {
            throw (IpuCountException) throwable;
        } else {
            // Every overload always throws, so none of them ever returns normally.
            throw new IpuCountException(throwable);
        }
    }

    /**
     * Description: 统一处理异常
     * @param message message
     * @param throwable throwable
     */
    public static void error(String message, Throwable throwable) {
        throw new IpuCountException(message, throwable);
    }

    /**
     * Description: 统一处理异常
     * @param message message
     */
    public static void error(String message) {
        throw new IpuCountException(message);
    }

    /**
     * Description: 统一处理异常
     * @param code code
     * @param message message
     */
    public static void error(String message, String code) {
        throw new IpuCountException(message, code);
    }

    /**
     * Description: 获取最底层exception
     * @param th Throwable
     * @return Throwable
     */
    public static Throwable getBottomException(Throwable th) {
        // Returns the deepest cause, or th itself when it has none; null yields null.
        if (th == null)
            return null;
        Throwable theException = th;
        while (theException.getCause() != null) {
            theException = theException.getCause();
        }
        return theException;
    }
}
