package com.ai.ipu.basic.util;

import com.ai.ipu.basic.reflect.ReflectUtil;

/**
 * 系统常用操作
 *
 */
public class IpuUtility {

    /**
     * 方法功能：获取异常的最底层的信息
     *
     * @param e - 异常
     * @return 异常描述
     */
    public static String getBottomMessage(Throwable e) {
        // A null input gives "". The bottom cause's own message can still be null.
        Throwable t = getBottomException(e);
        if (t != null) {
            return t.getMessage();
        } else {
            return "";
        }
    }

    /**
     * 方法功能：替代Throwable提供的getCause方法，来获取异常的最底层的异常
     *
     * @param cause - 异常原因
     * @return 异常
     */
    public static Throwable getBottomException(Throwable cause) {
        if (cause == null) {
            return null;
        }
        // Follows getCause until it is null. A cycle built through initCause would recurse until
        // StackOverflowError.
        if (cause.getCause() != null) {
            return getBottomException(cause.getCause());
        } else {
            return cause;
        }
    }

    /**
     * 抛出Code类异常
     * 建议使用errorCode
     *
     * @param e - IpuBaseException实例
     */
    public static void error(Throwable e) {
        // An IpuBaseException is rethrown as is, so its code survives. Anything else becomes the
        // cause of a new one.
        if (e instanceof IpuBaseException) {
            throw (IpuBaseException) e;
        } else {
            throw new IpuBaseException(e);
        }
    }

    /**
     * 抛出异常
     * 默认RuntimeException
     *
     * @param message - 异常描述
     * @param cause   - 异常原因
     */
    public static void error(String message, Throwable cause) {
        throw new IpuBaseException(message, cause);
    }

    /**
     * 抛出默认异常
     * 默认产生IpuBaseException异常
     *
     * @param message - 异常描述
     */
    public static void error(String message) {
        throw new IpuBaseException(message);
    }

    /**
     * 抛出Code类异常
     *
     * @param code - 异常编码
     */
    public static void errorCode(String code) {
        // The message is resolved from the registered code each time getMessage is called.
        IpuBaseException e = new IpuBaseException();
        e.setCode(code);
        throw e;
    }

    /**
     * 抛出Code类异常
     *
     * @param code    - 异常编码
     * @param matcher - 格式化参数
     */
    public static void errorCode(String code, String... matcher) {
        IpuBaseException e = new IpuBaseException();
        e.setCode(code, matcher);
        throw e;
    }

    /**
     * 抛出Code类异常
     *
     * @param code - 异常编码
     * @param clazz - 指定某个异常
     */
    public static void errorCode(Class<? extends RuntimeException> clazz, String code) {
        RuntimeException e = null;
        try {
            // error always throws, so the throw below runs only when creation succeeded. A failure
            // keeps only its message.
            e = (RuntimeException) ReflectUtil.newInstance(clazz, new Object[] { code });
        } catch (Exception e1) {
            IpuUtility.error(e1.getMessage());
        }
        throw e;
    }

    /**
     * 抛出Code类异常
     *
     * @param code  - 异常编码
     * @param message - 异常格式化参数
     * @param clazz - 指定某个异常
     */
    public static void errorCode(Class<? extends RuntimeException> clazz, String code, String... message) {
        RuntimeException e = null;
        try {
            // The varargs array is passed as one element, so the target constructor gets the code
            // plus the whole String array.
            e = (RuntimeException) ReflectUtil.newInstance(clazz, new Object[] { code, message });
        } catch (Exception e1) {
            IpuUtility.error(e1.getMessage());
        }

        throw e;
    }

    /**
     * 注册多语包文件
     *
     * @param bundle 多语包文件地址
     */
    public static void registerCode(String bundle) {
        IpuBaseException.registerCode(bundle);
    }

}
