/*
 * Wraps an IConnectProcesser in a JDK dynamic proxy whose handler passes each call straight to the
 * wrapped instance.
 */
package com.ai.mobile.im.connect.proxy;

import com.ai.mobile.im.connect.IConnectProcesser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ConnectProxyHandler implements InvocationHandler{

	private IConnectProcesser connectProcesser;
	
	public ConnectProxyHandler(IConnectProcesser connectProcesser){
		this.connectProcesser = connectProcesser;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Forwards every call unchanged, and the target's exception as the target threw it.
		try {
			return method.invoke(connectProcesser, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
	
	public IConnectProcesser getProxy() {
		// The proxy implements only the interfaces that the target's class declares directly, so
		// the cast holds when IConnectProcesser is one of them, as it is for ConnectProcesser.
		return (IConnectProcesser) Proxy.newProxyInstance(connectProcesser
				.getClass().getClassLoader(), connectProcesser.getClass()
				.getInterfaces(), this);
	}
}
