/*
 * Process-wide key/value cache behind a lazily created singleton. When the application is an
 * IpuBasicApplication, the instance uses that application's global cache map, so entries are
 * shared through it; otherwise a private HashMap is used.
 */
package com.ai.ipu.mobile.common;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.frame.IpuBasicApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存类，提供一种安全的全局缓存方式
 * FILE NAME: MobileCache.java
 *
 */
public final class MobileCache {
    private Map<String, Object> cacheMap;
    private static MobileCache cache;

    private MobileCache() {
        if (ApplicationManager.getApplication() instanceof IpuBasicApplication) {
            this.cacheMap = ((IpuBasicApplication) ApplicationManager.getApplication()).getGlobalCacheMap();
        } else {
            this.cacheMap = new HashMap<String, Object>();
        }
    }

    public static MobileCache getInstance() {
        // Double-checked creation: the second null check inside the lock keeps two threads from
        // both constructing an instance.
        if (cache == null) {
            synchronized (MobileCache.class) {
                if (cache == null) {
                    cache = new MobileCache();
                }
            }
        }
        return cache;
    }

    public Object get(String key) {
        return this.cacheMap.get(key);
    }

    public void put(String key, Object value) {
        if (cacheMap != null) {
            this.cacheMap.put(key, value);
        }
    }

    public void clear() {
        if (cacheMap != null) {
            this.cacheMap.clear();
        }
    }

    /**
     * Keys mapped to null are left in place, and an absent key is a no-op.
     */
    public void remove(String key) {
        Object obj = this.cacheMap.get(key);
        if (obj != null) {
            this.cacheMap.remove(key);
        }
    }
}
