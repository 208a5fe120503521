/*
 * Base for React Native native modules. It keeps the ReactApplicationContext and finds the current
 * IpuRnActivity to start activities for the module. It also holds a success callback keyed per
 * module instance. Subclasses receive activity results through onActivityResult, which does
 * nothing here.
 */
package com.ai.ipu.mobile.rn.module;

import android.content.Intent;

import com.ai.ipu.mobile.rn.IpuRnActivity;
import com.ai.ipu.mobile.rn.interfaces.ActivityResultListener;
import com.ai.ipu.mobile.rn.util.CurrentActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * rn 插件
 */
public abstract class RnModule extends ReactContextBaseJavaModule implements ActivityResultListener {
    /**
     * 打印的tag
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected ReactApplicationContext reactContext;
    private Map<String, Callback> moduleCallbacks = new HashMap<>();//插件工具类对应回调方法

    public RnModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public IpuRnActivity getRnContext() {
        IpuRnActivity activity = (IpuRnActivity) this.reactContext.getCurrentActivity();
        // Falls back to CurrentActivity when React reports no current activity. The cast requires
        // that React's activity be an IpuRnActivity.
        return activity == null ? CurrentActivity.get() : activity;
    }

    protected ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * 注册函数回调
     *
     * @param successCallback 成功回调
     */
    protected void registerCallback(Callback successCallback) {
        // Keyed by this.toString(), so each instance keeps only its most recently registered
        // callback.
        moduleCallbacks.put(this.toString(), successCallback);
    }

    /**
     * 获取函数回调
     *
     * @return 获取回调
     */
    public Callback getCallback() {
        return moduleCallbacks.get(this.toString());
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Passes this module to the activity together with the intent and request code.
        this.getRnContext().startActivityForResult(this, intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
