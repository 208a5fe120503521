/*
 * Wraps one HashMap in a single shared instance; get, put and remove all lock on that instance.
 */
package com.ai.ipu.mobile.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务数据缓存：预取的数据请求应答，按动作名存放，取用后移除
 */
public class BusinessCache {
    private static final BusinessCache cache = new BusinessCache();

    private final Map<String, Object> map = new HashMap<String, Object>();

    public static BusinessCache getInstance() {
        return cache;
    }

    public synchronized Object get(String key) {
        // Reading leaves the entry in place; null means either a missing key or a stored null.
        return map.get(key);
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }

    public synchronized void remove(String key) {
        map.remove(key);
    }
}
