/*
 * Opens a web page inside the app by starting a browser activity for a result, passing the URL and
 * a title flag in the intent extras.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class MobileBrowser extends Plugin {
    /**
     * Request code under which the browser activity's result comes back.
     */
    private int BROWSER = 90004;

    public MobileBrowser(IIpuMobile mobile) {
        super(mobile);
    }

    /**
     * 用IpuBrowser打开网页
     */
    public void openIpuBrowser(JSONArray jsonArray) throws Exception {
        // Expects [url, hasTitle]; both are read as strings, and fewer entries make getString
        // throw JSONException.
        String url = jsonArray.getString(0);
        String hasTitle = jsonArray.getString(1);

        Intent intent = new Intent();
        // Selects the target activity by class name inside this app's package context.
        intent.setClassName(context, "com.ai.ipu.mobile.ui.activity.IpuBrowserActivity");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("hasTitle", hasTitle);
        intent.putExtras(bundle);
        startActivityForResult(intent, BROWSER);

    }
}
