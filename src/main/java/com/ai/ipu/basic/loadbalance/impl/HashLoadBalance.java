/*
 * Maps a key to an address by hashing it into a list in which each address appears as many times
 * as its weight. Equal keys therefore always get the same address.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据key,hash将要访问的服务地址决定
 * 
 *
 * @param <Type> 类型
 */
public class HashLoadBalance<Type> implements ILoadBalance<Type> {

	/**
	 * 地址集合
	 */
	private List<Type> addressesList = new ArrayList<Type>();

	/**
	 * 集合长度
	 */
	private Integer len;

	/**
	 * 构造方法
	 * @param addressesMap 地址集合
	 */
	public HashLoadBalance(Map<Type, Integer> addressesMap) {
		for (Type service : addressesMap.keySet()) {
			Integer weight = addressesMap.get(service);

			for (int i = 0; i < weight; i++) {
				addressesList.add(service);
			}
		}
		len = addressesList.size();
	}

	@Override
	public Type getAddresses(String key) {
		if (len == 0) {
			return null;
		}
		// For example, with three entries the key "a" (hash 97) gives 97 % 3 = 1; abs turns a
		// negative remainder positive. A null key throws.
		int index = Math.abs(key.hashCode() % len);
		return addressesList.get(index);
	}
}
