/*
 * Reflection helper that creates and caches one instance per class name. It refuses any class that
 * has a non-final field declared on the class itself, its superclasses or its directly implemented
 * interfaces. checkExistField checks the class's declared fields, then each interface, then
 * recurses into the superclass and stops before Object. Refusals and instantiation failures go
 * through PushUtility.error, which always throws PushException.
 */
package com.ai.mobile.im.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射工具类
 * */
public class ClassManager
{

    /**
     * Keyed by fully qualified class name; entries are never removed, so each class yields the
     * same instance for the life of the process.
     */
    private static Map<String, Object> instanceCache = new HashMap<String, Object>();

    /**
     * Matched as a substring of Modifier.toString, e.g. "private static final" contains it, while
     * "private static" does not and counts as modifiable.
     */
    private static String FINAL              = "final";

    /**
     * 检测对象及其父类，接口中是否存在可修改全局变量，默认final类型属性为不可修改全局变量
     * 
     * @param clazz
     *            对象Class
     * @return
     */
    public static boolean checkExistField (Class<?> clazz)
    {
        if (isExistField(clazz))
        {
            return true;
        }
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> in : interfaces)
        {
            if (isExistField(in))
            {
                return true;
            }
        }

        // 判断父类
        if (clazz.getSuperclass() != null && !clazz.getSuperclass().equals(Object.class))
        {
            // 自身查询
            if (checkExistField(clazz.getSuperclass()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断某个类是否存在可修改全局变量
     * 
     * @param clazz
     *            类Class
     * @return
     */
    public static boolean isExistField (Class<?> clazz)
    {
        // Static fields count too, since getDeclaredFields returns them; one "private static int
        // count" makes the class fail.
        Field[] fileds = clazz.getDeclaredFields();
        for (Field filed : fileds)
        {
            if (!Modifier.toString(filed.getModifiers()).contains(FINAL))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建类的实例
     * 
     * @param <Type>
     * @param clazz
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <Type> Type createInstance (Class<Type> clazz)
    {
        String clazzName = clazz.getName();
        // A cached instance returns before the field check, so only the first request for a class
        // runs the check.
        if (instanceCache.containsKey(clazzName))
        {
            return (Type) instanceCache.get(clazzName);
        }
        // error throws, so a class with a non-final field is never instantiated or cached.
        if (checkExistField(clazz))
        {
            PushUtility.error(clazz.getName() + "存在可修改全局变量,无法被实例化");
        }

        Type instance = null;
        try
        {
            // Requires an accessible no-argument constructor; the instance is cached only when
            // construction succeeds.
            instance = clazz.newInstance();
            instanceCache.put(clazzName, instance);
            return instance;
        } catch (InstantiationException e)
        {
            PushUtility.error("无法创建服务实例[" + clazzName + "]", e);
        } catch (IllegalAccessException e)
        {
            PushUtility.error("服务实例访问异常[" + clazzName + "]", e);
        }
        // No path reaches this at runtime, because each error call above throws; the method still
        // needs a return statement.
        return null;
    }

}
