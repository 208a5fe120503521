/*
 * Registers a native module with React Native: each call to createNativeModules builds one new
 * IpuRnModule for the given context, and the package adds no view managers.
 */
package com.ai.ipu.mobile.rn.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 向 JS 暴露 IpuRnModule（NativeModules.IpuRn）
 */
public class IpuRnPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new IpuRnModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
