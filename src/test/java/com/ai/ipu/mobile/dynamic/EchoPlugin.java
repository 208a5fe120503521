package com.ai.ipu.mobile.dynamic;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/** The class of the plug-in file the dynamic-plug-in test serves. */
public class EchoPlugin extends Plugin {
    public EchoPlugin(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void echo(JSONArray args) throws Exception {
        callback("echo:" + args.getString(0));
    }
}
