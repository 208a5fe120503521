/*
 * Picks a count-service host address by load balancing over a server list loaded once, when the
 * class is first initialized. The list comes from IpuCount if it has one. Otherwise the
 * count_service_url entry of the bundled properties file is read and that URL is POSTed to, and a
 * reply with X_RESULTCODE "0" supplies both the server list and the strategy number. A
 * LoadBalanceHelper is built only for a non-empty list, and getServiceAddress returns null without
 * it, so callers must handle null.
 */
package com.ai.ipu.count.util;

import android.text.TextUtils;
import android.util.Log;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.count.IpuCount;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;
import com.ai.ipu.mobile.net.http.UnirestUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public class CountServiceManager {
    /**
     * DEFINE_COUNT_CONFIG：定制化count的配置文件<br>
     * COUNT_SERVERS：count_servers 配置项<br>
     * KEY_COUNT_SERVICE_URL：count_service_url 配置项<br>
     * STRATEGY：strategy 配置项<br>
     * SERVERS：servers 配置项<br>
     * TAG：输出日志的标示<br>
     * addresses：count服务集群信息<br>
     * COUNT_SERVICE_URL：获取集群信息的接口地址<br>
     * strategy：负载策略 1轮询，2随机，3hashcode<br>
     * loadBalance：负载策略对象<br>
     */
    private static final String DEFINE_COUNT_CONFIG = "assets/count-service.properties";
    private static final String COUNT_SERVERS = "count_servers";
    private static final String KEY_COUNT_SERVICE_URL = "count_service_url";
    private static final String STRATEGY = "strategy";
    private static final String SERVERS = "servers";
    private static String TAG = CountServiceManager.class.getSimpleName();
    private static List<Map<String, Object>> addresses = IpuCount.getCountService();
    /**
     * Stays 1 unless a successful reply to the list request carries a strategy value.
     */
    private static int strategy = 1;
    /**
     * Has no initializer, so it is null when the static block checks it, and the properties file
     * is read on the remote path.
     */
    private static String COUNT_SERVICE_URL;
    private static LoadBalanceHelper loadBalance;

    /**
     * 获取服务地址
     * 通过LoadBalanceHelper负载策略，计算出服务地址
     * @return LoadBalanceHelper返回的服务地址
     */
    public static InetSocketAddress getServiceAddress() {
        if (loadBalance == null) {
            return null;
        }
        return getServiceAddress(loadBalance, strategy);
    }

    /**
     * 负载均衡
     */
    private static InetSocketAddress getServiceAddress(LoadBalanceHelper loadBalance, int strategy) {
        // An unknown number such as 0 or 4 reaches default and is handled as polling, the same as
        // 1.
        switch (strategy) {
            case 1:
                return loadBalance.getHost(LoadBalanceHelper.Strategy.polling);
            case 2:
                return loadBalance.getHost(LoadBalanceHelper.Strategy.random);
            case 3:
                return loadBalance.getHost(LoadBalanceHelper.Strategy.hashcode);
            default:
                return loadBalance.getHost(LoadBalanceHelper.Strategy.polling);
        }
    }

    /**
     * 获取收集服务地址列表接口地址
     */
    private static String getCountServiceUrl(String config) {
        // Stays null when the file or key is absent or reading throws; the static block then
        // passes that null on to the list request.
        String url = null;
        InputStream in = null;
        try {
            in = CountServiceManager.class.getClassLoader().getResourceAsStream(config);
            if (in == null) {
                Log.e(TAG, config + "配置文件未找到！");
            } else {
                PropertiesHelper configs = new PropertiesHelper(in);
                url = configs.getProperty(KEY_COUNT_SERVICE_URL);
                if (url == null) {
                    Log.e(TAG, "未获取到key=" + KEY_COUNT_SERVICE_URL + "的配置项值！");
                }
            }
        } catch (Exception e) {
            IpuMobileLog.e(TAG, e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                IpuMobileLog.e(TAG, e.getMessage());
            }
        }
        return url;
    }

    static {
        // Static field initializers and static blocks run in textual order, so addresses, strategy
        // and COUNT_SERVICE_URL above already hold their initial values here.
        if (addresses == null) {
            if (TextUtils.isEmpty(COUNT_SERVICE_URL)) {
                // 获取收集服务地址列表接口地址
                COUNT_SERVICE_URL = getCountServiceUrl(DEFINE_COUNT_CONFIG);
            }
            try {
                // 获取服务列表
                initCountServiceList(COUNT_SERVICE_URL);
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage());
            }
        }
        // An empty list is treated like none, which leaves loadBalance null.
        if (addresses != null && addresses.size() > 0) {
            loadBalance = new LoadBalanceHelper(addresses);
        }
    }

    /**
     * 获取服务列表<br>
     * 发送请求给服务同一入口，获取服务列表信息
     */
    private static void initCountServiceList(String url) throws Exception {
        String result = UnirestUtil.requestByPost(url, null);
        if (result == null) {
            Log.e(TAG, url + "接口请求返回为空！");
            return;
        }
        IData resData = new DataMap(result);
        // Any other result code leaves addresses and strategy unchanged, so no balancer is built.
        if ("0".equals(resData.getString("X_RESULTCODE"))) {
            strategy = resData.getInt(STRATEGY, 1);
            // The servers entry nested inside count_servers is taken as a list of maps and later
            // handed to LoadBalanceHelper.
            addresses = (List<Map<String, Object>>) resData.getData(COUNT_SERVERS).get(SERVERS);
        } else {
            Log.e(TAG, url + "接口请求返回结果异常！");
        }
    }
}
