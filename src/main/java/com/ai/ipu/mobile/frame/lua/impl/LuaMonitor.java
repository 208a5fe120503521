/*
 * Logs Lua debug, error and trace messages under a single tag, and keeps the latest error and
 * trace so they can be read back through getError and getTrace.
 */
package com.ai.ipu.mobile.frame.lua.impl;

import android.util.Log;

import com.ai.ipu.mobile.frame.lua.ILuaMonitor;

public class LuaMonitor implements ILuaMonitor {
    public final String TAG = "LuaMonitor";
    private String error;
    private String trace;

    /**
     * 输出调试信息
     *
     * @param trace String
     * @throws Exception 异常
     */
    @Override
    public void debug(String trace) throws Exception {
        Log.d(TAG, trace);
    }

    @Override
    public void error(String error) throws Exception {
        Log.e(TAG, error);
        // Each call overwrites the stored error, and getError returns null until error has been
        // called once.
        this.error = error;
    }

    @Override
    public void trace(String trace) throws Exception {
        Log.e(TAG, trace);
        this.trace = trace;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public String getTrace() {
        return trace;
    }
}
