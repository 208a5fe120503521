/*
 * Exposes two calls for usage counting: sendDefine forwards the first argument to IpuCountUtil,
 * and closeCountLog stores an on/off flag under key "IpuCountOff" in the "IpuCount" preferences.
 */
package com.ai.ipu.mobile.plugin;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuCountUtil;

import org.json.JSONArray;

public class CountInfoPlugin extends Plugin {

    public CountInfoPlugin(IIpuMobile ipumobile) {
        super(ipumobile);

    }
    public void sendDefine(JSONArray json) throws Exception{
        IpuCountUtil.sendDefine(json.getString(0));
    }
    public void closeCountLog(JSONArray json) throws Exception{
        String cloceLog = json.getString(0);
        // Only the exact string "1" turns counting off; any other value, including "0" or "true",
        // stores "On".
        if("1".equals(cloceLog)){
            SharedPrefUtil.put("IpuCount","IpuCountOff","Off");
        }else{
            SharedPrefUtil.put("IpuCount","IpuCountOff","On");
        }
    }
}
