package com.ai.ipu.basic.instance;

import com.ai.ipu.basic.reflect.ClassUtil;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.util.IpuBaseException;
import com.ai.ipu.basic.util.IpuUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: 实例管理器
 * </p>
 * <p>
 * Description: 对实例进行缓存管理,便于反复调用
 * </p>
 */

public class InstanceManager {

    /**
     * 已经实例化的类
     */
    private static Map beans = new HashMap(100000);

    /**
     * Throws even when called through reflection, so the manager stays a static-only holder.
     */
    private InstanceManager() {
        throw new IpuBaseException("BeanManager无法被实例化");
    }

    /**
     * 对Service进行实例化和管理(带参数方法)
     * @param <Type> 类型.
     * @param clazz
     *            class 类
     * @param cache
     *            cache 是否缓存
     * @return Type 类型
     * @throws Exception
     *             异常处理
     */
    public static synchronized <Type> Type createBean(Class<Type> clazz, boolean cache) throws Exception {
        String className = clazz.getName();
        Type bean = null;
        if (beans.containsKey(className)) {
            return (Type) beans.get(className);
        }

        // Classes with modifiable fields are reported here because one cached instance is shared
        // by all callers.
        if (ClassUtil.checkExistField(clazz)) {
            IpuUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
        }

        try {
            bean = clazz.newInstance();
            if (cache) {
                beans.put(className, bean);
            }
            return bean;
        } catch (InstantiationException e) {
            IpuUtility.error("无法创建服务实例[" + className + "]", e);
        } catch (IllegalAccessException e) {
            IpuUtility.error("服务实例访问异常[" + className + "]", e);
        }
        return bean;
    }

    /**
     * 对Service进行实例化和管理
     * @param <Type> 类型.
     * @param clazz
     *            class 类
     * @return Type 类型.
     * @throws Exception
     *             异常处理.
     */
    public static <Type> Type createBean(Class<Type> clazz) throws Exception {
        return createBean(clazz, true);
    }

    /**
     * 对Service进行实例化和管理(带参数方法)
     * @param <Type> 类型.
     * @param clazz
     *            class 类
     * @param cache
     *            cache 是否缓存
     * @param initargs
     *            initargs 对象参数
     * @param parameterTypes 参数类型
     * @return Type 类型
     * @throws Exception
     *             异常处理
     */
    public static synchronized <Type> Type createBean(Class<Type> clazz, boolean cache, Object[] initargs, Class<?>[] parameterTypes) throws Exception {
        if (initargs == null) {
            initargs = new Object[0];
        }
        String className = clazz.getName();
        Type bean = null;
        // The cache key is a list of the class name and the arguments. A null argument list
        // becomes an empty array, so the key is e.g. [com.x.Foo, []].
        Object key = Arrays.asList(className, Arrays.asList(initargs));
        if (beans.containsKey(key)) {
            return (Type) beans.get(key);
        }

        if (ClassUtil.checkExistField(clazz)) {
            IpuUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
        }

        try {
            bean = (Type) ReflectUtil.newInstance(clazz, initargs, parameterTypes);
            if (cache) {
                beans.put(key, bean);
            }
            return bean;
        } catch (InstantiationException e) {
            IpuUtility.error("无法创建服务实例[" + className + "]", e);
        } catch (IllegalAccessException e) {
            IpuUtility.error("服务实例访问异常[" + className + "]", e);
        }

        return bean;
    }
    
    /**
     * 对Service进行实例化和管理(带参数方法)
     * @param <Type> 类型
     * @param clazz
     *            class 类
     * @param initargs
     *            initargs 对象参数
     * @param parameterTypes 参数类型
     * @return Type 类型
     * @throws Exception
     *             异常处理
     */
    public static <Type> Type createBean(Class<Type> clazz, Object[] initargs, Class<?>[] parameterTypes) throws Exception {
        return createBean(clazz, true, initargs,parameterTypes);
    }
}
