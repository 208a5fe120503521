/*
 * Entry point for getting counted objects. Each overload either asks IpuCountFactroy for a fresh
 * proxy or, when singleton is set, reuses one cached per class name in a synchronized static map.
 * The two- and three-argument overloads are shorthand for the non-singleton path with no advice
 * constructor arguments.
 */
package com.ai.ipu.count.proxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：代理工厂类
 */
public class IpuCountHolder {

	private static Map<String, Object> countInstances = Collections.synchronizedMap(new HashMap<String, Object>());
	
	public static Object getCountInstance(Object decoree, Class<?> clzDecoree,Object[] instanceDecoreeObjects,
			Class<?>[] clzDecoreeConstructs, boolean singleton) throws Exception {
		Object proxy;
		if (!singleton) {
			// instanceDecoreeObjects and clzDecoreeConstructs fill the factory's advice
			// constructor slots, so they are what builds the aspect instance.
			proxy = IpuCountFactroy.createGenerateProxy(decoree, clzDecoree,
					instanceDecoreeObjects, clzDecoreeConstructs);
		} else {
			// Keyed by the runtime class name; since the factory returns the decoree itself, a
			// later call with another object of that class gets the first cached object back.
			proxy = countInstances.get(decoree.getClass().getName());
			if (proxy == null) {
				synchronized (countInstances) {
					// Read again under the lock, so two threads that both missed create only one
					// instance.
					proxy = countInstances.get(decoree.getClass().getName());
					if (proxy == null) {
						proxy = IpuCountFactroy.createGenerateProxy(decoree, clzDecoree,
								instanceDecoreeObjects, clzDecoreeConstructs);
						countInstances.put(decoree.getClass().getName(), proxy);
					}
				}
			}
		}
		return proxy;		
	}
	
	public static Object getCountInstance(Object decoree, Class<?> clzDecoree)throws Exception {
		return getCountInstance(decoree,clzDecoree,null,null,false);
	}
	
	public static Object getCountInstance(Class<?> clzDecoree,Object[] instanceDecoreeObjects,
			Class<?>[] clzDecoreeConstructs,Object[] instanceAdviceObjects,Class<?>[] clzAdviceConstructs,boolean singleton) throws Exception {
		Object proxy;
		if (!singleton) {
			proxy = IpuCountFactroy.createGenerateProxy(clzDecoree,
					instanceDecoreeObjects, clzDecoreeConstructs, instanceAdviceObjects, clzAdviceConstructs);
		} else {
			// Keyed by canonical name, so after the first build the constructor arguments of later
			// calls are ignored.
			proxy = countInstances.get(clzDecoree.getCanonicalName());
			if (proxy == null) {
				synchronized (countInstances) {
					proxy = countInstances.get(clzDecoree.getCanonicalName());
					if (proxy == null) {
						proxy = IpuCountFactroy.createGenerateProxy(clzDecoree,
								instanceDecoreeObjects, clzDecoreeConstructs, instanceAdviceObjects, clzAdviceConstructs);
						countInstances.put(clzDecoree.getCanonicalName(), proxy);
					}
				}
			}
		}
		return proxy;		
	}
	
	public static Object getCountInstance(Class<?> clzDecoree,Object[] instanceDecoreeObjects,
			Class<?>[] clzDecoreeConstructs)throws Exception {
		return getCountInstance(clzDecoree,instanceDecoreeObjects,clzDecoreeConstructs,null,null,false);
	}

}
