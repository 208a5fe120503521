/*
 * Creates objects, calls methods and reads or writes fields by reflection, using the first
 * constructor or method whose parameters accept the given argument types. Argument types come from
 * the caller or, through typesOf, from the runtime classes of the arguments. matches compares them
 * after box maps primitives to wrappers, and a null type matches any non-primitive parameter.
 * Found members are made accessible so private ones can be used, and unwrap rethrows the target's
 * own exception.
 */
package com.ai.ipu.basic.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具:参数类型按可赋值匹配,包装类与基本类型视为相同(Integer.class匹配int)
 */
public class ReflectUtil {

    public static Object newInstance(String className, Object[] args) throws Exception {
        return newInstance(Class.forName(className), args);
    }

    public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
        return newInstance(Class.forName(className), args, types);
    }

    public static Object newInstance(Class<?> clazz, Object[] args) throws Exception {
        // Types are inferred from the runtime classes; a null argument gives a null type that
        // matches any reference parameter.
        return newInstance(clazz, args, typesOf(args));
    }

    public static Object newInstance(Class<?> clazz, Object[] args, Class<?>[] types) throws Exception {
        // Null args means the no-argument constructor.
        final Object[] initargs = args == null ? new Object[0] : args;
        if (types == null) {
            types = typesOf(initargs);
        }
        // Constructors are tried in the order getDeclaredConstructors returns them, and the first
        // match wins. With (Object) and (String) overloads and a String argument, either one may
        // be chosen.
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            if (matches(c.getParameterTypes(), types)) {
                c.setAccessible(true);
                return unwrap(() -> c.newInstance(initargs));
            }
        }
        throw new NoSuchMethodException(clazz.getName() + ".<init>");
    }

    /**
     * 查找方法(含父类与非public方法),找不到返回null
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] types) {
        if (types == null) {
            types = new Class<?>[0];
        }
        // Walks from the class up through its superclasses, so a subclass override is found before
        // the method it overrides, and private superclass methods are included.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), types)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        // Falls back to the public methods, which also cover interface default methods that the
        // superclass walk does not reach.
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), types)) {
                return m;
            }
        }
        return null;
    }

    public static Object invokeMethod(Object obj, String name) throws Exception {
        // Uses the runtime class of obj, so obj must not be null.
        return invokeMethod(obj.getClass(), obj, name, new Object[0], new Class<?>[0]);
    }

    public static Object invokeMethod(Object obj, String name, Object[] args, Class<?>[] types) throws Exception {
        return invokeMethod(obj.getClass(), obj, name, args, types);
    }

    public static Object invokeMethod(Class<?> clazz, Object obj, String name, Object[] args, Class<?>[] types) throws Exception {
        if (types == null) {
            types = typesOf(args);
        }
        Method m = getMethod(clazz, name, types);
        if (m == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + name);
        }
        // A static method gets a null target, so obj may be null for it. An instance method found
        // with a null obj fails inside Method.invoke.
        return unwrap(() -> m.invoke(Modifier.isStatic(m.getModifiers()) ? null : obj, args));
    }

    public static Object invokeStaticMethod(String className, String name, Object[] args, Class<?>[] types) throws Exception {
        return invokeStaticMethod(Class.forName(className), name, args, types);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Object[] args, Class<?>[] types) throws Exception {
        // obj is null, so only static methods can run this way.
        return invokeMethod(clazz, null, name, args, types);
    }

    public static Object getProperty(Object obj, String name) throws Exception {
        // The field is searched from the runtime class upward; a subclass field hides a superclass
        // field with the same name.
        return getField(obj.getClass(), name).get(obj);
    }

    public static void setProperty(Object obj, String name, Object value) throws Exception {
        getField(obj.getClass(), name).set(obj, value);
    }

    private static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Only the superclass chain is searched, so constants declared in interfaces are
                // not found.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }

    private static Class<?>[] typesOf(Object[] args) {
        if (args == null) {
            return new Class<?>[0];
        }
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Example: {"a", null, 3} gives {String.class, null, Integer.class}.
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return types;
    }

    private static boolean matches(Class<?>[] params, Class<?>[] types) {
        // Arity must match exactly, so a varargs parameter needs an explicit array argument.
        if (params.length != types.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (types[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(params[i]).isAssignableFrom(box(types[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        // void is the only primitive left at this point.
        return Void.class;
    }

    /**
     * Lets the lambdas throw checked exceptions from newInstance and invoke.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /**
     * 抛出被调用方法自身的异常,而非InvocationTargetException
     */
    private static Object unwrap(Call call) throws Exception {
        try {
            return call.run();
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            // A target that is not an Exception is thrown as an unchecked Error.
            throw (Error) t;
        }
    }
}
