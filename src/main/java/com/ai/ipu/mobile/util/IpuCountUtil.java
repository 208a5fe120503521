/*
 * Bridges to an optional statistics module that is located by class name and called only through
 * reflection, so the app runs with or without it. The static initializer records whether the
 * IpuCount class is present. Every forwarding method returns early when it is absent. Each
 * forwarding call names the static method and passes its argument types explicitly. Failures
 * inside the calls are logged as warnings instead of being propagated. getCountClass resolves page
 * classes through a plugin's class loader when the activity carries one.
 */
package com.ai.ipu.mobile.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ryg.dynamicload.internal.DLPluginPackage;

/**
 * @Description 用于多态取得、实例化及调用IpuCount
 */
public class IpuCountUtil {

    /**
     * Null unless the static initializer found the class. isCount guards every use, so no method
     * dereferences it while it is null.
     */
    private static Class<?> ipuCountClass = null;

    public static final int EXECUTE_STATUS_EXCEPTION = 0 ;
    public static final int EXECUTE_STATUS_OK = 1;

    // 类名
    private static final String COUNT_CONSTANST_CLASS = "com.ai.ipu.count.IpuCountConstant";
    private static final String COUNT_HOLDER_CLASS = "com.ai.ipu.count.proxy.IpuCountHolder";
    private static final String IPU_COUNT_CLASS = "com.ai.ipu.count.IpuCount";

    private static final String TAG = "IpuCount";
    private static boolean isCount = false;

    static {
        // A ClassNotFoundException only means the module is absent and is logged as a warning;
        // isCount is set only after the lookup succeeds.
        try {
            ipuCountClass= Class.forName(IPU_COUNT_CLASS);
            isCount = true;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, IPU_COUNT_CLASS + " is not defined");
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }


    /**
     * 获取本页面的Class，插件加载有问题时需要ClassLoader加载
     * @param activity
     * @param className
     * @return
     */
    public static Class<?> getCountClass(Activity activity,String className) throws Exception{
        // When the activity is an IpuMobileActivity with a plugin package, the class is loaded
        // through that plugin's class loader. Otherwise, Class.forName resolves the class with
        // this class's own loader.
        if (activity instanceof IpuMobileActivity) {
            DLPluginPackage pluginPackage = ((IpuMobileActivity) activity).getDLPluginPackage();
            if (pluginPackage != null) {
                return pluginPackage.classLoader.loadClass(className);
            }
        }
        return Class.forName(className);
    }

    public static boolean isCount() {
        return isCount;
    }

    /**
     * 初始化IpuCount
     */
    public static void init(Application application) {
        if (!isCount)
            return;
        try {
            ReflectUtil.invokeStaticMethod(ipuCountClass, "init", new Object[] { application }, new Class[] { Application.class });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * 自定义事件Id上送
     */
    @SuppressWarnings("unused")
    public static void sendDefine(String eventId) throws Exception {
        if (!isCount)
            return;
        try {
            ReflectUtil.invokeStaticMethod(ipuCountClass, "sendDefine", new Object[] { eventId }, new Class[] { String.class });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * 脚本埋点上送
     */
    @SuppressWarnings("unused")
    public static void sendDevice(String pageId) throws Exception {
        if (!isCount)
            return;
        try {
            ReflectUtil.invokeStaticMethod(ipuCountClass, "sendDevice", new Object[] { pageId }, new Class[] { String.class });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * 脚本操作埋点上送
     */
    @SuppressWarnings("unused")
    public static void sendOper(String pageId,String operateObjId,int status, Exception exception) {
        if (!isCount)
            return;
        try {
            // The int status is boxed into the argument array, and int.class in the type array
            // describes it as a primitive int parameter.
            ReflectUtil.invokeStaticMethod(ipuCountClass, "sendOper", new Object[] { pageId,operateObjId,status,exception }, new Class[] { String.class,String.class,int.class,Exception.class });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(),e);
        }
    }

    /**
     * 获取域的单例
     *
     * @param cls
     * @param constructorArgs
     * @param constructorClasses
     * @param methodArgs
     * @param methodClasses
     * @param isSingle
     * @return
     */
    public static Object getCountInstance(Class<?> cls, Object[] constructorArgs, Class<?>[] constructorClasses, Object[] methodArgs, Class<?>[] methodClasses, boolean isSingle) {
        Object obj = null;
        if (!isCount)
            return null;
        try {
            // Unlike the other calls, this one targets the holder class by name and returns its
            // result, with isSingle boxed for a boolean parameter. Any failure is logged and null
            // is returned, the same as when the module is absent.
            obj = ReflectUtil.invokeStaticMethod(COUNT_HOLDER_CLASS, "getCountInstance", new Object[] { cls, constructorArgs, constructorClasses,
                    methodArgs, methodClasses, Boolean.valueOf(isSingle) },
                    new Class[] { Class.class, Object[].class, Class[].class, Object[].class, Class[].class, boolean.class });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return obj;
    }
}
