/*
 * Builds objects whose configured methods are intercepted. Both paths look up the class's
 * canonical name in IpuCountConfig's map. With no entry they return a plain instance or the given
 * object. Otherwise they instantiate the aspect class named in the entry and pass it, with the
 * entry's method names, to an IpuCountDynaProxy handler.
 */
package com.ai.ipu.count.proxy;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.config.IpuCountConfig;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;

public class IpuCountFactroy {

	public static Object createGenerateProxy(Class<?> clazz, Object[] instanceObjects,
			Class<?>[] clzNumofCons, Object[] instanceAdviceObjects, Class<?>[] clzAdvices) throws Exception {
		String name = clazz.getCanonicalName();
		Delegate delegate = IpuCountConfig.getCountConfigMap().get(name);
		if (delegate == null) {
			// Unconfigured classes get an ordinary instance built from the same constructor
			// arguments, with no proxy.
			return ReflectUtil.newInstance(clazz, instanceObjects, clzNumofCons);
		}
		Object instance_advice = getAspectInstance(delegate.getAspectName(),instanceAdviceObjects, clzAdvices);
		ArrayList<String> methods = delegate.getMethods();
		// This array becomes the proxy's filter list, which IpuCountDynaProxy searches in order.
		String[] strmm = methods.toArray(new String[methods.size()]);
		InvocationHandler handler = new IpuCountDynaProxy(instance_advice, strmm);
		return getDelegateInstance(clazz, instanceObjects, clzNumofCons, handler);
	}

	public static Object createGenerateProxy(Object decoree, Class<?> clazz,
			Object[] instanceAdviceObjects, Class<?>[] clzAdvices) throws Exception {

		String name = clazz.getCanonicalName();
		Delegate delegate = IpuCountConfig.getCountConfigMap().get(name);

		if (delegate == null) {
			return decoree;
		}

		Object instance_advice = getAspectInstance(delegate.getAspectName(), instanceAdviceObjects, clzAdvices);

		ArrayList<String> methods = delegate.getMethods();
		String[] strmm = methods.toArray(new String[methods.size()]);
		InvocationHandler handler = new IpuCountDynaProxy(instance_advice, strmm);

		// Only attaches the handler, so decoree must be an instance of a ProxyBuilder-generated
		// class; the same object is returned.
		ProxyBuilder.setInvocationHandler(decoree, handler);

		return decoree;
	}

	private static Object getDelegateInstance(Class<?> clzDecoree, Object[] instanceDecoreeObjects,
			Class<?>[] clzDecoreeConstructs, InvocationHandler handler) throws Exception {
		// Generates a subclass of the target with the handler installed, built from the given
		// constructor types and values; the generated code goes in the app context's cache
		// directory, so IpuCount must already hold a context.
		return ProxyBuilder.forClass(clzDecoree)
				.parentClassLoader(clzDecoree.getClassLoader())
				.constructorArgTypes(clzDecoreeConstructs).constructorArgValues(instanceDecoreeObjects)
				.handler(handler).dexCache(IpuCount.getContext().getCacheDir()).build();
	}

	private static Object getAspectInstance(String className, Object[] instanceAdviceObjects, Class<?>[] clzAdviceConstructs) throws Exception {
		return ReflectUtil.newInstance(className, instanceAdviceObjects, clzAdviceConstructs);
	}
}
