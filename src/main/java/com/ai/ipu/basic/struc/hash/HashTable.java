/*
 * LinkedHashMap with access by position. Each index method copies the keys or values into a new
 * list in insertion order, so every call costs time in proportion to the map's size.
 */
package com.ai.ipu.basic.struc.hash;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 保持插入顺序、可按下标访问的哈希表
 */
public class HashTable<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    /**
     * 第index个键
     */
    public K indexOf(int index) {
        return new ArrayList<>(keySet()).get(index);
    }

    /**
     * 键的下标,不存在时为-1
     */
    public int indexOf(Object key) {
        // An int literal picks the indexOf(int) overload, so an Integer key needs an explicit
        // boxed argument.
        return new ArrayList<>(keySet()).indexOf(key);
    }

    /**
     * 第index个值
     */
    public V indexOfValue(int index) {
        return new ArrayList<>(values()).get(index);
    }
}
