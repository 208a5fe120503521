/*
 * Throw helpers: every error overload throws PushException, so a call never returns normally even
 * though it is declared void. getBottomException follows a cause chain to its root.
 */
package com.ai.mobile.im.util;

/**
 * IM 工具类
 * */
public class PushUtility
{

    /** 抛出一个推送业务异常,由外抛给用户. */
    public static void error (Throwable e)
    {

        // A PushException is rethrown as is, keeping its code and trace instead of being wrapped a
        // second time.
        if (e instanceof PushException)
        {
            throw (PushException) e;
        }
        throw new PushException(e);
    }

    /** 抛出一个推送业务异常. */
    public static void error (String msg, Throwable e)
    {
        throw new PushException(msg, e);
    }

    /** 抛出一个推送业务异常. */
    public static void error (String msg)
    {
        throw new PushException(msg);
    }

    /**
     * 抛出一个推送业务异常.
     * 
     * @param msg
     *            异常信息
     * @param errorCode
     *            异常代码.
     */
    public static void error (String msg, String errorCode)
    {
        throw new PushException(msg, errorCode);
    }

    /**
     * 获取异常链中最底层的异常
     * 
     * @return Throwable 最底层的异常
     */
    public static Throwable getBottomException (Throwable e)
    {
        // A null input gives null; otherwise at least the input itself is returned.
        if (e == null)
        {
            return null;
        }

        // Follows causes until one has none, e.g. A caused by B caused by C returns C.
        while (e.getCause() != null)
        {
            e = e.getCause();
        }

        return e;
    }

}
