/*
 * Logging contract with four levels, each with and without a Throwable, plus a check that lets
 * callers skip building debug text.
 */
package com.ai.ipu.basic.log;

/**
 * 日志接口
 */
public interface ILogger {

    void debug(String msg);

    void debug(String msg, Throwable t);

    void info(String msg);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);

    boolean isDebugEnabled();
}
