package com.ai.ipu.basic.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程共享管理器
 *
 * ThreadLocal用途：实现每一个线程都有自己的专属本地变量，线程范围内共享。
 * 在JDK中ThreaLocal提供set和get方法让每个线程访问自己内部的ThreaLocal变量。
 *
 * 拓展：
 *   当某些数据是以线程为作用域并且不同线程具有不同的数据副本的时候，就可以考虑采用ThreadLocal。
 *   
 * 使用ThreadLocal用途：
 *   1) 实现每一个线程都有自己的专属本地变量，保证线程安全；
 *
 */
public class ThreadLocalManager {

	/**' 线程句柄 */
	private static Map<String, ThreadLocal<?>> threadLocalHandles = new ConcurrentHashMap<String, ThreadLocal<?>>();

    /**' 禁用构造方法 */
    private ThreadLocalManager() {
    }

	/**
	 * 获取某种类型的线程共享变量
	 *
	 * @param className - 键值
	 * @param type - 类
	 * @param <Type> - 类型
	 * @return
	 */
	public static <Type> ThreadLocal<Type> getThreadLocal(String className, Class<Type> type) {
		@SuppressWarnings("unchecked")
		ThreadLocal<Type> threadLocal = (ThreadLocal<Type>) threadLocalHandles.get(className);
		// Returns the registered handle; only a missing key goes through the creating helper.
		return (threadLocal == null) ? getThreadLocal(threadLocal, className, type) : threadLocal;
	}

	/**
	 * 获取默认线程共享变量
	 *
	 * @param className - 键值
	 * @return
	 */
	public static ThreadLocal<?> getThreadLocal(String className) {
		ThreadLocal<?> threadLocal = threadLocalHandles.get(className);
		return (threadLocal == null) ? getThreadLocal(threadLocal, className) : threadLocal;
	}

	/**
	 * 初始化默认线程共享变量句柄
	 *
	 * @param threadLocal - 线程共享变量
	 * @param className - 键值
	 * @return
	 */
	private static ThreadLocal<?> getThreadLocal(ThreadLocal<?> threadLocal, String className) {
		synchronized (ThreadLocalManager.class) {
			// The map is looked up again under the lock, so a handle already registered under
			// className is kept rather than replaced.
			threadLocal = threadLocalHandles.get(className);
			if (threadLocal == null) {
				threadLocal = new ThreadLocal<Object>();
				threadLocalHandles.put(className, threadLocal);
			}
		}
		return threadLocal;
	}

	/**
	 * 初始化某种类型的线程共享变量句柄
	 *
	 * @param threadLocal - 线程共享变量
	 * @param className - 键值
	 * @param type - 类
	 * @param <Type> - 类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static <Type> ThreadLocal<Type> getThreadLocal(ThreadLocal<Type> threadLocal, String className, Class<Type> type) {
		// Locks the same monitor as the untyped helper and looks the map up again, so concurrent
		// creation for one key keeps a single handle.
		synchronized (ThreadLocalManager.class) {
			threadLocal = (ThreadLocal<Type>) threadLocalHandles.get(className);
			if (threadLocal == null) {
				// Erasure allows this cast; the handle can hold any Object, and Type only shapes
				// what the caller sees.
				threadLocal = (ThreadLocal<Type>) new ThreadLocal<Object>();
				threadLocalHandles.put(className, threadLocal);
			}
		}
		return threadLocal;
    }

	/**
	 * 删除当前线程中指定键值的变量
	 *
	 * @param className - 键值
	 */
	public static void remove(String className) {
		// Clears only the calling thread's value; the handle stays registered for other threads.
		ThreadLocal<?> threadLocal = threadLocalHandles.get(className);
		if (threadLocal != null) {
			threadLocal.remove();
		}
	}

	/**
	 * 清空句柄中所有变量
	 */
	public static void removes() {
		// Clears only the calling thread's values; every handle stays in the map.
		for (ThreadLocal<?> threadLocal : threadLocalHandles.values()) {
			threadLocal.remove();
		}
	}

}
