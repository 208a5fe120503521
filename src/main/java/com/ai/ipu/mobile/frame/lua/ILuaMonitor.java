/*
 * Receives debug, error and trace messages from Lua script runs, and returns the error and trace
 * text.
 */
package com.ai.ipu.mobile.frame.lua;

/**
 * Lua脚本执行监控
 */
public interface ILuaMonitor {

    void debug(String msg) throws Exception;

    void error(String msg) throws Exception;

    void trace(String msg) throws Exception;

    String getError();

    String getTrace();
}
