/*
 * Checked exception with the standard Exception constructors, used where callers must handle the
 * failure, as LdapAuthUtil does.
 */
package com.ai.ipu.basic.util;

/**
 * 异常类
 *
 */
public class IpuException extends Exception {

    private static final long serialVersionUID = 4173673581094101833L;

    public IpuException() {}

    public IpuException(String message) {
        super(message);
    }

    public IpuException(String message, Throwable cause) {
        super(message, cause);
    }

    public IpuException(Throwable cause) {
        super(cause);
    }

    protected IpuException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
