/*
 * Exception for the mobile layer that passes each constructor's message and cause to
 * IpuBaseException and exposes that class's code through getMessageCode.
 */
package com.ai.ipu.mobile.util;

import com.ai.ipu.basic.util.IpuBaseException;

/**
 * 移动端运行时异常，可带消息编码(见MessageCodeUtil)
 */
public class IpuMobileException extends IpuBaseException {

    private static final long serialVersionUID = 1L;

    public IpuMobileException(String message) {
        super(message);
    }

    public IpuMobileException(Throwable cause) {
        super(cause);
    }

    public IpuMobileException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 消息编码，未设置为null
     */
    public String getMessageCode() {
        return getCode();
    }
}
