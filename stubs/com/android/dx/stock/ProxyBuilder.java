// Stand-in for dexmaker's com.android.dx.stock.ProxyBuilder: dex can't load on the JVM, so the subclass is made with ByteBuddy.
package com.android.dx.stock;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.FieldValue;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.This;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes a subclass of a class whose public methods go to an InvocationHandler; callSuper runs the
 * original method. Each proxied method m also gets a public accessor "super$m$returnType" that
 * calls super.
 */
public final class ProxyBuilder<T> {
    private static final String FIELD_NAME_HANDLER = "$__handler";
    private static final Map<Class<?>, Class<?>> generatedProxyClasses = new HashMap<Class<?>, Class<?>>();

    private final Class<T> baseClass;
    private ClassLoader parentClassLoader;
    private InvocationHandler handler;
    private Class<?>[] constructorArgTypes = new Class<?>[0];
    private Object[] constructorArgValues = new Object[0];

    private ProxyBuilder(Class<T> clazz) {
        baseClass = clazz;
        parentClassLoader = clazz.getClassLoader();
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<T>(clazz);
    }

    public ProxyBuilder<T> parentClassLoader(ClassLoader parent) {
        parentClassLoader = parent;
        return this;
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    /** Dex files have no place on the JVM: the generated classes are kept in memory instead. */
    public ProxyBuilder<T> dexCache(File dexCacheParent) {
        return this;
    }

    public ProxyBuilder<T> constructorArgValues(Object... values) {
        constructorArgValues = values == null ? new Object[0] : values;
        return this;
    }

    public ProxyBuilder<T> constructorArgTypes(Class<?>... types) {
        constructorArgTypes = types == null ? new Class<?>[0] : types;
        return this;
    }

    public T build() throws java.io.IOException {
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        if (constructorArgTypes.length != constructorArgValues.length) {
            throw new IllegalArgumentException("constructorArgValues.length != constructorArgTypes.length");
        }
        T result;
        try {
            result = buildProxyClass().getConstructor(constructorArgTypes).newInstance(constructorArgValues);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No constructor for " + baseClass.getName() + " with those argument types", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setInvocationHandler(result, handler);
        return result;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends T> buildProxyClass() {
        synchronized (generatedProxyClasses) {
            Class<? extends T> proxyClass = (Class<? extends T>) generatedProxyClasses.get(baseClass);
            if (proxyClass != null && proxyClass.getClassLoader().getParent() == parentClassLoader) {
                return proxyClass;
            }
            DynamicType.Builder<T> builder = new ByteBuddy()
                    .subclass(baseClass, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_PUBLIC)
                    .name(baseClass.getName() + "_Proxy")
                    .defineField(FIELD_NAME_HANDLER, InvocationHandler.class, Visibility.PRIVATE);
            for (Method m : methodsToProxy(baseClass)) {
                builder = builder.method(net.bytebuddy.matcher.ElementMatchers.is(m))
                        .intercept(MethodDelegation.to(Dispatcher.class))
                        .defineMethod(superMethodName(m), m.getReturnType(), Visibility.PUBLIC)
                        .withParameters((java.lang.reflect.Type[]) m.getParameterTypes())
                        .throwing(m.getExceptionTypes())
                        .intercept(MethodCall.invoke(m).onSuper().withAllArguments());
            }
            proxyClass = builder.make()
                    .load(parentClassLoader, ClassLoadingStrategy.Default.WRAPPER)
                    .getLoaded();
            generatedProxyClasses.put(baseClass, proxyClass);
            return proxyClass;
        }
    }

    /** Public, non-final, non-static methods, one per signature, the most derived one. */
    private static Iterable<Method> methodsToProxy(Class<?> c) {
        Map<String, Method> methods = new LinkedHashMap<String, Method>();
        // getMethods returns only public methods, so the stub proxies only those. dexmaker's
        // ProxyBuilder also dispatches protected methods to the handler; in this stub they run the
        // base class code.
        for (Method m : c.getMethods()) {
            int mod = m.getModifiers();
            if (Modifier.isFinal(mod) || Modifier.isStatic(mod) || m.isBridge() || m.isSynthetic()) {
                continue;
            }
            String key = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
            Method known = methods.get(key);
            if (known == null || known.getDeclaringClass().isAssignableFrom(m.getDeclaringClass())) {
                methods.put(key, m);
            }
        }
        return methods.values();
    }

    private static String superMethodName(Method method) {
        String returnType = method.getReturnType().getName().replace('.', '_').replace('[', '_').replace(';', '_');
        return "super$" + method.getName() + "$" + returnType;
    }

    public static Object callSuper(Object proxy, Method method, Object... args) throws Throwable {
        try {
            return proxy.getClass().getMethod(superMethodName(method), method.getParameterTypes()).invoke(proxy, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static void setInvocationHandler(Object instance, InvocationHandler handler) {
        try {
            Field handlerField = instance.getClass().getDeclaredField(FIELD_NAME_HANDLER);
            handlerField.setAccessible(true);
            handlerField.set(instance, handler);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Not a valid proxy instance", e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Target of each proxied method: the handler once set; super while the constructor runs. */
    public static class Dispatcher {
        @RuntimeType
        public static Object intercept(@This Object proxy, @Origin Method method, @AllArguments Object[] args,
                @FieldValue(FIELD_NAME_HANDLER) InvocationHandler handler) throws Throwable {
            if (handler == null) {
                return callSuper(proxy, method, args);
            }
            return handler.invoke(proxy, method, args);
        }
    }
}
