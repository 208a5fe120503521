/*
 * Builds one ILoadBalance strategy from a LoadBalanceType and a map of address to weight, then
 * forwards address requests to it. The round-robin, random and hash strategies copy the weights
 * into their own list when built. The least-connections strategy keeps the map itself and
 * increments the chosen address's value on each request.
 */
package com.ai.ipu.basic.loadbalance;

import com.ai.ipu.basic.doc.NonJavaDoc;
import com.ai.ipu.basic.loadbalance.impl.HashLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.LeastConnectionBalance;
import com.ai.ipu.basic.loadbalance.impl.RandomLoadBalance;
import com.ai.ipu.basic.loadbalance.impl.RoundRobinLoadBalance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负载均衡逻辑
 * 
 *
 * @param <Type> 类型
 */
public class LoadBalanceHelper<Type> {

	/**
	 * 负载均衡策略
	 */
	private ILoadBalance<Type> loadBalance;
	/**
	 * 地址存储集合
	 */
	private Map<Type, Integer> addressesMap;

	/**
	 * 构造方法
	 * @param type 负载均衡策略
	 * @param addressesMap 地址集合
	 */
	public LoadBalanceHelper(LoadBalanceType type, Map<Type, Integer> addressesMap) {
		// The caller's map is kept by reference, not copied, so with LeastConnections the caller
		// sees its values change.
		this.addressesMap = addressesMap;
		initLoadBalance(type);

	}

	/**
	 * 构造方法
	 * @param type 负载均衡策略
	 * @param addressesList 地址集合
	 */
	public LoadBalanceHelper(LoadBalanceType type, List<Type> addressesList) {
		this.addressesMap = new HashMap<Type, Integer>();
		// 默认权重为1
		for (Type service : addressesList) {
			// A list that holds the same address twice still yields one key with weight 1.
			addressesMap.put(service, 1);
		}
		initLoadBalance(type);
	}

	private void initLoadBalance(LoadBalanceType type) {
		switch (type) {
		case RoundRobin:
			loadBalance = new RoundRobinLoadBalance<Type>(addressesMap);
			break;
		case Random:
			loadBalance = new RandomLoadBalance<Type>(addressesMap);
			break;
		case Hash:
			loadBalance = new HashLoadBalance<Type>(addressesMap);
			break;
		case LeastConnections:
		// Any type not named above also gets least-connections; a null type makes the switch throw
		// NullPointerException.
		default:
			loadBalance = new LeastConnectionBalance<Type>(addressesMap);
			break;
		}
	}

	/**
	 * 获取服务地址
	 * 
	 * @return 地址
	 */
	public Type getAddresses() {
		// With the Hash strategy the empty key always hashes to 0, so this overload returns the
		// first list entry every time.
		return loadBalance.getAddresses("");
	}

	/**
	 * 获取服务地址
	 * 
	 * @param key key
	 * @return 地址
	 */
	public Type getAddresses(String key) {
		return loadBalance.getAddresses(key);
	}
	
	/**
	 * 获取负载均衡
	 * @return 负载集合
	 */
	@NonJavaDoc
	public Map<Type, Integer> getBalanceMap(){
		// Returns a copy, so edits made by the caller do not reach the shared map.
		Map<Type, Integer> balanceMap = new HashMap<Type, Integer>();
		balanceMap.putAll(addressesMap);
		return balanceMap;
	}

	/**
	 * 负载均衡实现
	 * 
	 * 
	 */
	public enum LoadBalanceType {
		/**
		 * 轮询
		 */
		RoundRobin,
		/**
		 * 权重随机
		 */
		Random,
		/**
		 * key hash
		 */
		Hash,
		/**
		 * 连接数
		 */
		LeastConnections;
	}

}
