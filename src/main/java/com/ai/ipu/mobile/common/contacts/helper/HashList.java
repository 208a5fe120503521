/*
 * Groups values by category key. Each add finds or creates the list for its key and records a new
 * key in types, so types keeps first-insertion order until sortType reorders it. getValues(i) then
 * reads the list for the i-th key.
 */
package com.ai.ipu.mobile.common.contacts.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按类别分组的列表: 类别保持顺序,每个类别下一组值
 */
public class HashList<K, V> {
    private final ICategorizer<K, V> categorizer;
    private final List<K> types = new ArrayList<K>();
    private final Map<K, List<V>> values = new HashMap<K, List<V>>();

    public HashList(ICategorizer<K, V> categorizer) {
        this.categorizer = categorizer;
    }

    /**
     * 按分类器给出的类别加入
     */
    public void add(V value) {
        // The key comes from categorizer.getType, so a non-null categorizer is required for this
        // overload.
        add(categorizer.getType(value), value);
    }

    public void add(K type, V value) {
        List<V> list = values.get(type);
        if (list == null) {
            list = new ArrayList<V>();
            values.put(type, list);
            // A key enters types only when its list is first created, so types never holds
            // duplicates and matches the key set of values.
            types.add(type);
        }
        list.add(value);
    }

    public int typeSize() {
        return types.size();
    }

    /**
     * 第index个类别的值列表
     */
    public List<V> getValues(int index) {
        // An index outside 0 to typeSize()-1 throws IndexOutOfBoundsException.
        return values.get(types.get(index));
    }

    public void sortType(Comparator<K> comparator) {
        Collections.sort(types, comparator);
    }
}
