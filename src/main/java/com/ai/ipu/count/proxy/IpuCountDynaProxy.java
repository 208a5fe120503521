/*
 * Invocation handler for ProxyBuilder proxies that wraps each listed method with calls to an
 * advice object. For a listed method, invoke runs beforeAdvice, then the real superclass method,
 * then afterReturnAdvice, or afterThrowAdvice on an Exception, and afterAdvice last from the
 * finally block. The advice methods are found by name through reflection and cached in a map
 * shared by all handlers.
 */
package com.ai.ipu.count.proxy;

import android.util.Log;

import com.ai.ipu.count.IpuCount;
import com.ai.ipu.count.monitor.IIpuCountMonitor;
import com.android.dx.stock.ProxyBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IpuCountDynaProxy implements InvocationHandler {
	private Object mAdvice;
	private Object mDelegate;

	private String[] mMethodName;

	/**
	 * Keyed by canonical class name plus advice method name, without parameter types; it is
	 * static, so every handler shares its lookups.
	 */
	private static Map<String, Method> cacheMethods = new HashMap<String, Method>(3);

	protected final String TAG = this.getClass().getSimpleName();

	public IpuCountDynaProxy(Object mAdvice, String[] methodName) {
		super();
		this.mAdvice = mAdvice;
		this.mMethodName = methodName;
	}

	@Override
	public Object invoke(Object rcv, Method method, Object[] args) throws Throwable {
		// Stored before filterMethod runs, because that method's log message reads the receiver's
		// class from this field.
		this.mDelegate = rcv;
		Class<? extends Object> clazz_advice = null;
		boolean execute = filterMethod(method);

		if (mAdvice != null) {
			clazz_advice = mAdvice.getClass();
		}
		try {
			if (clazz_advice != null && execute) {
				Method beforeAdvice = this.getMethod(clazz_advice, IIpuCountMonitor.BEFORE_ADVICE, Method.class,
						Object[].class);
				beforeAdvice.invoke(mAdvice, method, args);
			}

			// Runs the proxied class's own implementation; unlisted methods, and calls with no
			// advice, reach only this call.
			Object superResult = ProxyBuilder.callSuper(rcv, method, args);

			if (clazz_advice != null && execute) {
				Method afterReturnAdvice = this.getMethod(clazz_advice, IIpuCountMonitor.AFTER_RETURN_ADVICE,
						Method.class, Object[].class);
				afterReturnAdvice.invoke(mAdvice, method, args);
			}

			return superResult;
		} catch (Exception e) {
			// unwrap the reflective wrapper to report the original failure
			Throwable ex = e;
			if (e.getCause() != null) {
				ex = e.getCause();
			}
			if (clazz_advice != null && execute) {
				Method afterThrowAdvice = this.getMethod(clazz_advice, IIpuCountMonitor.AFTER_THROW_ADVICE,
						Method.class, Object[].class, Throwable.class);
				afterThrowAdvice.invoke(mAdvice, method, args, ex);
			}
			// The unwrapped cause is rethrown, so callers see the original failure; an exception
			// thrown by beforeAdvice also lands here and reaches afterThrowAdvice.
			throw ex;
		} finally {
			if (clazz_advice != null && execute) {
				Method afterAdvice = this.getMethod(clazz_advice, IIpuCountMonitor.AFTER_ADVICE, Method.class,
						Object[].class);
				afterAdvice.invoke(mAdvice, method, args);
			}
		}

	}

	private boolean filterMethod(Method method) {
		// An empty or missing list turns off all advice for this proxy, though the calls
		// themselves still go through.
		if (mMethodName == null || mMethodName.length == 0) {
			if(IpuCount.isLoggingEnable()){
				Log.e(this.TAG, "Can't find the method of \"" + method.getName() + "\" in class >> "
					+ this.mDelegate.getClass().getCanonicalName() + " ,please check your configuration in count-config.xml.");
			}
			return false;
		}
		String name = method.getName();

		// The list keeps config order, so it is searched linearly.
		return Arrays.asList(mMethodName).contains(name);
	}

	private Method getMethod(Class<? extends Object> clazz, String methodName, Class<?>... parameterTypes) {
		String key = clazz.getCanonicalName() + methodName;
		Method targetMethod = cacheMethods.get(key);

		if (targetMethod == null) {
			try {
				// getDeclaredMethod sees only this class, so on a miss the search climbs
				// superclasses and yields null once a class has no superclass.
				targetMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				if (clazz.getSuperclass() == null)
					return null;
				targetMethod = getMethod(clazz.getSuperclass(), methodName, parameterTypes);
			}
			cacheMethods.put(key, targetMethod);
		}

		return targetMethod;
	}
}
