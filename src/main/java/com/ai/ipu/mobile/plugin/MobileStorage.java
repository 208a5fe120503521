/*
 * Plugin giving pages a key-value store shared through MobileCache for as long as the app runs.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * 内存缓存插件：应用运行期间在页面间共享的键值
 */
public class MobileStorage extends Plugin {

    public MobileStorage(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 参数1：键；参数2：值
     */
    public void setMemoryCache(JSONArray params) throws Exception {
        MobileCache.getInstance().put(params.getString(0), params.get(1));
        // Replies with the key that was stored.
        callback(params.getString(0));
    }

    /**
     * 参数1：键；参数2：无值时的默认值
     */
    public void getMemoryCache(JSONArray params) throws Exception {
        Object value = MobileCache.getInstance().get(params.getString(0));
        // Stored values come back as their toString text; an absent key returns the second
        // parameter, or null when it is missing.
        callback(value != null ? value.toString() : params.optString(1, null));
    }
}
