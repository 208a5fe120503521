/*
 * Hands out addresses in turn from a list in which each address repeats as many times as its
 * weight, keeping the next position in pos.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 负载均衡-轮询
 * 
 *
 * @param <Type> 类型
 */
public class RoundRobinLoadBalance<Type> implements ILoadBalance<Type> {

	/**
	 * 当前执行到哪个server的标志
	 */
	private Integer pos = 0;
	
	/**
	 * server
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
	public RoundRobinLoadBalance(Map<Type, Integer> addressesMap) {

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
		if (addressesList.isEmpty()) {
			return null;
		}
		// The lock is class-wide, so it serializes all instances even though each has its own pos.
		synchronized (RoundRobinLoadBalance.class) {
			// pos reaches len right after the last entry is served, so it wraps here before
			// reading; for example, the list [A, A, B] yields A, A, B, A.
			if (pos >= len) {
				pos = 0;
			}
			Type chooseWork = addressesList.get(pos);
			pos++;
			return chooseWork;
		}
	}

}
