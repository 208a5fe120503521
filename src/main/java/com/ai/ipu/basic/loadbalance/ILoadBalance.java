package com.ai.ipu.basic.loadbalance;

/**
 * 负载均衡策略
 */
public interface ILoadBalance<Type> {

    /**
     * 按策略取得一个地址
     */
    Type getAddresses(String key);
}
