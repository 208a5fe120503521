/*
 * Base class for RN plugins: before each call the caller stores that call's success and error
 * callbacks, so subclasses reply through fields that every call overwrites.
 */
package com.ai.ipu.mobile.rn.plugin;

import com.ai.ipu.mobile.rn.module.RnModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * rn-plugin.xml 中配置的插件基类：IpuRnModule 每次调用前经 setCallback 交给它本次的回调。
 * The field names successCallback / errorCallback are read by reflection (ComFunc).
 */
public abstract class RnPlugin extends RnModule {
    protected Callback successCallback;
    protected Callback errorCallback;

    public RnPlugin(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public void setCallback(Callback successCallback, Callback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    protected boolean isNull(String str) {
        // Treats null, the empty string and the literal text "null" all as no value.
        return str == null || "".equals(str) || "null".equals(str);
    }
}
