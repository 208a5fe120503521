/*
 * Runs a named action by reflection. ServerDataConfig maps the action to a class name and a method
 * name, and that method, which takes one IData, is invoked on a cached instance of the class.
 * Instances and Method objects are kept in static maps, each guarded by its own lock, so each
 * action class is constructed once per process. While a call runs, the IIpuMobile passed to
 * execute sits in a thread-local that action code can read through getIpuMobile. The last request
 * URL is kept in a separate static field shared by all threads.
 */
package com.ai.ipu.mobile.util;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ailk.common.data.IData;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 动作管理
 */
public class BizManager {
    /**
     * Holds the caller's IIpuMobile only for the thread running execute, so concurrent actions on
     * different threads each see their own.
     */
    private static final ThreadLocal<IIpuMobile> ipumobile = new ThreadLocal<IIpuMobile>();
    private static String reqUrl;

    private static final HashMap<Class, Object> classes = new HashMap<Class, Object>();
    private static final HashMap<String, Method> methods = new HashMap<String, Method>();

    public static IIpuMobile getIpuMobile() {
        return ipumobile.get();
    }

    /**
     * 执行动作
     *
     * @param mobile
     * @param action
     * @param ctl
     * @return
     */
    public static IData execute(IIpuMobile mobile, String action, IData ctl) {
        if (action == null) {
            return null;
        }
        ipumobile.set(mobile);
        IData out = null;
        try {
            String className = ServerDataConfig.getActionClass(action);
            if (className == null) {
                // error throws here. The catch below receives that exception and wraps it again
                // with the action name, as it does for any reflection or action failure.
                IpuMobileUtility.error(action.toUpperCase() + Messages.ACTION_NOT_SPECIFY);
            }

            Class actionCls = Class.forName(className);
            Object obj = getBizClass(actionCls);

            String methodName = ServerDataConfig.getActionMethod(action);
            Method method = getBizMethod(actionCls, methodName);
            if (method == null) {
                IpuMobileUtility.error(methodName + Messages.ACTION_NOT_SPECIFY);
            }

            // Locking on the shared Method object serializes concurrent calls to the same action
            // method, while different methods can still run in parallel.
            synchronized (method) {
                out = (IData) method.invoke(obj, ctl);
            }
        } catch (Exception e) {
            IpuMobileUtility.error("执行" + action + "失败!", e);
        }
        ipumobile.remove();
        return out;
    }

    /**
     * 获取业务类
     *
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type getBizClass(Class<Type> clazz) throws Exception {
        synchronized (classes) {
            Object o = classes.get(clazz);
            if (o != null) {
                return (Type) o;
            }
            // Requires a public no-argument constructor. The instance is created and stored while
            // the lock is held, so two threads never create separate instances of one class.
            Object _r = clazz.getConstructor().newInstance();
            classes.put(clazz, _r);
            return (Type) _r;
        }
    }

    /**
     * 获取业务方法
     *
     * @param clazz
     * @param methodName
     * @return
     * @throws Exception
     */
    private static Method getBizMethod(Class clazz, String methodName) throws Exception {
        // The key is the class name with the method name appended directly, with no separator; for
        // example, com.x.Biz plus query gives com.x.Bizquery.
        String key = clazz.getName() + methodName;
        synchronized (methods) {
            Method method = methods.get(key);
            if (method != null) {
                return method;
            }
            method = ReflectUtil.getMethod(clazz, methodName, new Class[]{IData.class});
            methods.put(key, method);
            return method;
        }
    }

    /**
     * 记录原始请求url
     *
     * @param url
     */
    public static void recordReqUrl(String url) {
        // Overwritten on every call. The single static value is not per thread, so takeReqUrl
        // returns whatever was recorded last.
        reqUrl = url;
    }

    /**
     * 获取原始请求url
     *
     * @return
     */
    public static String takeReqUrl() {
        return reqUrl;
    }
}
