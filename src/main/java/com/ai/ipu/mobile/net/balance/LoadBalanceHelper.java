/*
 * Picks a server address from a weighted list by a polling, random or hash strategy. Both
 * constructors build weightHosts, where each host appears as many times as its weight. Every
 * strategy indexes into that expanded list, so heavier hosts are chosen more often. The polling
 * position is static, so all instances share one rotation. refreshHosts rebuilds the expanded list
 * from hosts and weights, and getHost dispatches to the strategy method.
 */
package com.ai.ipu.mobile.net.balance;

import android.util.Log;

import com.ai.ipu.mobile.device.DeviceInfoUtil;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 负载均衡帮助类
 */
public class LoadBalanceHelper {

    public static final String TAG    = LoadBalanceHelper.class.getSimpleName();
    private List<InetSocketAddress> hosts; //主机地址列表
    private List<Integer> weights; //服务权重列表
    /**
     * Static, so every instance shares it; it is guarded by the class lock both in increasePos and
     * in getHostByPolling.
     */
    private static int pos = 0; //轮询偏移
    private static String IP = "ip";
    private static String PORT = "port";
    private static String WEIGHT = "weight";
    private List<InetSocketAddress> weightHosts;

    /**
     * 负载均衡策略枚举
     */
    public enum Strategy {
        /**
         * 轮询：0,1,2,3,4,5
         */
        polling,
        /**
         * 随机：2,3,2,4,1,5
         */
        random,
        /**
         * 哈希：0,0,0,0,0,0
         */
        hashcode

        ;
    }

    /**
     * 构造函数
     *
     * @param hosts 请求主机地址列表
     * @param weights 服务权重列表
     */
    public LoadBalanceHelper(List<InetSocketAddress> hosts, List<Integer> weights) {
        this.hosts = hosts;
        this.weights = weights;
        init();
    }

    /**
     * 构造函数
     *
     * @param list 包含ip、port、weight的服务配置列表
     */
    public LoadBalanceHelper(List<Map<String,Object>> list) {
        // On a null or empty list the constructor returns before any list is created, so hosts,
        // weights and weightHosts stay null.
        if (list==null||list.size()==0){
            Log.e(TAG,"count-servers.xml配置列表解析异常！");
            return;
        }
        weightHosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>()); // 线程安全容器
        hosts = new LinkedList<InetSocketAddress>();
        weights = new LinkedList<Integer>();
        for (int i = 0;i<list.size();i++) {
            Map<String,Object> map = list.get(i);
            // Each map needs weight, ip and port entries whose string forms parse as needed; a
            // missing entry or a non-numeric value throws.
            int weight = Integer.parseInt(map.get(WEIGHT).toString());
            // A weight of zero or less skips only this entry.
            if (weight<=0)
                continue;
            hosts.add(new InetSocketAddress(map.get(IP).toString(),Integer.parseInt(map.get(PORT).toString())));
            weights.add(weight);
            // A host with weight 3 is added three times, as separate but equal address objects.
            for (int j=0;j<weight;j++){
                InetSocketAddress inetSocketAddress = new InetSocketAddress(map.get(IP).toString(),Integer.parseInt(map.get(PORT).toString()));
                weightHosts.add(inetSocketAddress);
            }

        }
    }

    private void init() {
        // Missing weights or a count that differs from hosts falls back to the hosts without
        // weights.
        if (this.weights == null || this.weights.size() != this.hosts.size()) {
            Log.e(TAG,"权重配置异常，权重无法生效~");
            weightHosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>(this.hosts));
            return;
        }
        weightHosts = Collections.synchronizedList(new LinkedList<InetSocketAddress>()); // 线程安全容器
        int temp = this.hosts.size();
        // Example: hosts [A, B] with weights [2, 1] give weightHosts [A, A, B], so A gets two of
        // every three picks.
        for (int i = 0; i < temp; i++) {
            int weight = this.weights.get(i);
            for (int j = 0; j < weight; j++) {
                this.weightHosts.add(this.hosts.get(i));
            }
        }
    }


    /**
     * 获取主机地址列表
     */
    public List<InetSocketAddress> getHosts() {
        // Returns the live weighted list, with repeats, rather than the distinct hosts.
        return weightHosts;
    }

    /**
     * 刷新服务列表
     *
     * @param serviceStatus 服务状态列表
     */
    public void refreshHosts(List<Boolean> serviceStatus) {
        // Only the size of serviceStatus is checked against hosts; the list is then rebuilt from
        // all hosts and their weights.
        if (serviceStatus.size() != this.hosts.size()) {
            Log.e(TAG, "服务状态列表异常，无法刷新服务列表~");
            return;
        }
        this.weightHosts.clear();
        int temp = this.hosts.size();
        for (int i = 0; i < temp; i++) {
            int weight = this.weights.get(i);
            for (int j = 0; j < weight; j++) {
                this.weightHosts.add(this.hosts.get(i));
            }
        }
    }


    /**
     * 获取主机地址
     *
     * @param strategy 负载均衡策略
     */
    public InetSocketAddress getHost(Strategy strategy) {
        InetSocketAddress oAns = null;
        switch (strategy) {
            case polling:
                oAns = getHostByPolling();
                break;
            case random:
                oAns = getHostByRandom();
                break;
            case hashcode:
                oAns = getHostByHash();
                break;
            default:
        }
        return oAns;
    }

    /**
     * 浅锁定，同步块只对共享变量进行序列化
     */
    private static synchronized void increasePos() {
        // As a static synchronized method it takes the same class lock that getHostByPolling
        // already holds, which Java lets the same thread re-enter.
        pos += 1;
    }

    private InetSocketAddress getHostByPolling() {
        List<InetSocketAddress> hosts = getHosts();
        // The modulo keeps the index in range. For example, pos 7 with 3 entries selects index 1.
        // Math.abs keeps the index valid once pos has wrapped to negative values.
        InetSocketAddress oAns;
        synchronized (LoadBalanceHelper.class) {
            // With weightHosts [A, A, B], pos 0, 1, 2, 3 yields A, A, B, A.
            oAns = hosts.get(Math.abs(pos % hosts.size()));
            increasePos();
        }
        return oAns;
    }

    private InetSocketAddress getHostByRandom() {
        List<InetSocketAddress> hosts = getHosts();
        Random random = new Random();
        // Picks uniformly over the expanded list, so a host's chance equals its weight over the
        // total weight.
        return hosts.get(random.nextInt(hosts.size()));
    }

    private InetSocketAddress getHostByHash() {
        List<InetSocketAddress> hosts = getHosts();
        // The same device IP string maps to the same index while the list is unchanged. Math.abs
        // keeps a negative remainder in range; for example, hash -7 with 3 entries gives remainder
        // -1 and index 1.
        int hashCode = DeviceInfoUtil.getIP().hashCode();
        return hosts.get(Math.abs(hashCode % hosts.size()));

    }

}
