/*
 * Process-wide registry of running IpuThread instances keyed by name, created lazily as a
 * singleton, with every method synchronized on the one instance. Duplicate names get a counter
 * suffix, and remove must be given the key that addThread returned.
 */
package com.ai.ipu.basic.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程管理
 * 
 * 描述：管理IpuThread类线程的创建，销毁。当线程执行时间可控时
 */
public class IpuThreadManager {
	private static IpuThreadManager manager = null;
	private HashMap<String, IpuThread> cache = null;
	private int cacheCount = 0;

	private IpuThreadManager() {
		cache = new HashMap<String, IpuThread>();
	}

	public static synchronized IpuThreadManager getInstance() {
		if (manager == null) {
			manager = new IpuThreadManager();
		}
		return manager;
	}

	public synchronized String addThread(String name, IpuThread thread) {
		if (cache.get(name) != null) {
			// For example, if "job" is present and cacheCount is 0, the key becomes "job0" and
			// cacheCount becomes 1; the counter grows only on collisions.
			name += (cacheCount++);
		}
		cache.put(name, thread);
		return name;
	}

	public synchronized Thread getThread(String name) {
		return cache.get(name);
	}

	public synchronized void remove(String name, String key) {
		// A null key, as when IpuThread fails before registering, falls back to the plain name.
		key = (key == null ? name : key);
		cache.remove(key);
	}

	public synchronized void destroy() {
		for (Map.Entry<String, IpuThread> e : cache.entrySet()) {
			if (e.getValue().isAlive()) {
				e.getValue().interrupt();
			}
		}
		cache.clear();
	}

}
