/*
 * A React Native module named IpuRn. JavaScript calls it with a module name, an argument array and
 * two callbacks. The plugin class and method are looked up in RnModuleConfig, and one plugin
 * instance per class is created or reused. The method is then invoked reflectively with the
 * arguments. Instances and resolved Method objects are cached in per-module maps, and the latest
 * callbacks are kept in fields so error() can report failures.
 */
package com.ai.ipu.mobile.rn.module;

import android.content.Intent;
import android.util.Log;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.rn.config.RnModuleConfig;
import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.ai.ipu.mobile.rn.util.Messages;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.lang.reflect.Method;
import java.util.HashMap;

public class IpuRnModule extends RnModule {
    protected Callback errorCallback;
    protected Callback successCallback;
    private final HashMap<Class<?>, Object> rnPlugins = new HashMap<Class<?>, Object>();
    private final HashMap<String, Method> methods = new HashMap<String, Method>();

    public IpuRnModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void execute(String module, ReadableArray args, Callback successCallback, Callback errorCallback) {
        // The callbacks are stored before any lookup, so a failure anywhere below can still reach
        // errorCallback. Each call overwrites the previous pair.
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
        try {
            // The name is upper-cased to match RnModuleConfig's keys, so "camera" becomes
            // "CAMERA". An unknown module yields a null class name, Class.forName(null) throws
            // NullPointerException, and that ends in the catch block.
            module = module.toUpperCase();
            String className = RnModuleConfig.getModuleClass(module);
            String methodName = RnModuleConfig.getModuleMethod(module);
            Class<?> pluginClass = Class.forName(className);

            Object rnPlugin = getRnPlugin(pluginClass);

            if(successCallback!=null&&errorCallback!=null)
            {
                // Passes both callbacks to the plugin's setCallback. This is skipped when either
                // callback is null.
                ReflectUtil.invokeMethod(rnPlugin, "setCallback", new Object[]{successCallback, errorCallback}, new Class<?>[]{Callback.class,Callback.class});
            }

            // 如果方法不存在
            Method method = getMethod(pluginClass, methodName);
            if (method == null)
            {
                IpuMobileUtility.error(methodName + Messages.NOT_DEFINED);
            }
            // 执行
            synchronized (method) {
                // Locking on the Method object serialises concurrent calls to the same plugin
                // method. The target must take exactly one ReadableArray.
                method.invoke(rnPlugin, args);
            }
        } catch (Exception e) {
            // Exceptions thrown inside the plugin arrive wrapped in InvocationTargetException;
            // error() reports the innermost cause's message.
            Log.w(TAG, e.getMessage(), e);
            this.error(e);
        }
    }

    /**
     * 返回错误结果
     *
     * @param e
     */
    protected void error(Exception e) {
        if (this.errorCallback != null) {
            this.errorCallback.invoke(IpuMobileUtility.getBottomMessage(e));
        }
    }

    /**
     * 获取module
     *
     * @param pluginClass
     * @param <Type>
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public <Type> Type getRnPlugin(Class<Type> pluginClass) throws Exception {
        if (!RnPlugin.class.isAssignableFrom(pluginClass)) {
            IpuMobileUtility.error(pluginClass.getSimpleName() + " is need to inherit " + RnPlugin.class.getSimpleName());
        }

        Object module = this.rnPlugins.get(pluginClass);
        if (module == null) {
            // The plugin class needs a public constructor taking ReactApplicationContext. The
            // instance is then reused for every later call through this module.
            module = pluginClass.getConstructor(ReactApplicationContext.class).newInstance(this.getReactContext());
            this.rnPlugins.put(pluginClass, module);
        }
        return (Type) module;
    }

    /**
     * 获取实现
     *
     * @param pluginClass
     * @param methodName
     * @return
     * @throws Exception
     */
    public Method getMethod(Class<?> pluginClass, String methodName) throws Exception {
        // The cache key is the fully qualified class name plus "." plus the method name, so equal
        // method names in different plugins do not collide.
        String fullMethodName = pluginClass.getName() + "." + methodName;
        Method method = this.methods.get(fullMethodName);
        if (method == null) {
            synchronized (this.methods) {
                Class<?>[] parametersTypes = new Class<?>[1];
                parametersTypes[0] = com.facebook.react.bridge.ReadableArray.class;
                // The lookup is by name with a single ReadableArray parameter. A null result is
                // stored too, but get then returns null, so the lookup is simply repeated on the
                // next call.
                method = ReflectUtil.getMethod(pluginClass, methodName, parametersTypes);
                methods.put(fullMethodName, method);
            }
        }
        return method;
    }

    @Override
    public String getName() {
        return "IpuRn";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
