/*
 * Chooses an address at random from a list in which each address repeats as many times as its
 * weight, so its chance is its weight divided by the total weight.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 随机选址
 * 
 *
 * @param <Type> 类型
 */
public class RandomLoadBalance<Type> implements ILoadBalance<Type> {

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
	 * @param addressesMap 服务集合
	 */
	public RandomLoadBalance(Map<Type, Integer> addressesMap) {

		for (Type service : addressesMap.keySet()) {
			Integer weight = addressesMap.get(service);

			// A weight of zero or less adds no entries, so that address is never chosen.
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
		// For example, weights A=3 and B=1 give a four-entry list, so A comes back about three
		// times in four.
		int index = (new Random()).nextInt(len);
		return addressesList.get(index);
	}
}
