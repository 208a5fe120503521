/*
 * Picks the address with the smallest value in the shared map and adds one to that value, so the
 * map also serves as a tally of handed-out requests.
 */
package com.ai.ipu.basic.loadbalance.impl;

import com.ai.ipu.basic.loadbalance.ILoadBalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 最少连接数算法
 * </p>
 * <p>
 * Description: 最少连接数
 * </p>
 */

public class LeastConnectionBalance<Type> implements ILoadBalance<Type> {

	/**
	 * 地址集合
	 */
	private Map<Type, Integer> addressesMap;

	/**
	 * 构造方法
	 * @param addressesMap 地址集合
	 */
	public LeastConnectionBalance(Map<Type, Integer> addressesMap) {
		this.addressesMap = addressesMap;
	}

	@Override
	public Type getAddresses(String key) {
		if (addressesMap.isEmpty()) {
			return null;
		}
		// The lock is the class object, so all instances take turns, even those working over
		// different maps.
		synchronized (LeastConnectionBalance.class) {
			List<Map.Entry<Type, Integer>> mapServiceNum = new ArrayList<Map.Entry<Type, Integer>>(addressesMap.entrySet());
			Collections.sort(mapServiceNum, new Comparator<Map.Entry<Type, Integer>>() {
				// 升序排序
				@Override
				public int compare(Map.Entry<Type, Integer> o1, Map.Entry<Type, Integer> o2) {
					return o1.getValue().compareTo(o2.getValue());
				}
			});
			// Collections.sort is stable, so on a tie the entry met first in the map's iteration
			// wins; for example, {A=2, B=0, C=1} picks B and stores B=1.
			Type chooseWork = mapServiceNum.get(0).getKey();
			addressesMap.put(chooseWork, addressesMap.get(chooseWork) + 1);
			return chooseWork;
		}
	}

}
