/*
 * Maps a value to the category key that HashList groups it under.
 */
package com.ai.ipu.mobile.common.contacts.helper;

/**
 * 分类器: 给出一个值所属的类别
 */
public interface ICategorizer<K, V> {
    K getType(V value);
}
