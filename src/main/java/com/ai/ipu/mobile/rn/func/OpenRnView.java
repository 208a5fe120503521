/*
 * A plugin action that opens IpuRnMainActivity on a named page after choosing which bundle it will
 * load. It forwards the page's result back to the caller as one callback. The choice is written
 * into the shared RnConfig.bundlePath before the activity starts, and the result comes back
 * through onActivityResult, matched by request code.
 */
package com.ai.ipu.mobile.rn.func;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.rn.activity.IpuRnMainActivity;
import com.ai.ipu.mobile.rn.config.RnConfig;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;

import org.json.JSONArray;

/**
 * OpenRnView
 */
public class OpenRnView extends Plugin {
    private static final int REQ = 2121;
    public static final String RNUI_BUNDLE_PATH = "rn/index.android.jsbundle";
    public static final String ASSETS_RNUI_BUNDLE_PATH = "assets://index.android.jsbundle";
    public OpenRnView(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    public void setBundlePath(String fileExtName) {
        if (StringUtil.isEmpty(fileExtName)) {
            // An empty or null tag resets the path to the default main bundle.
            RnConfig.setDefaultBundlePath();
        } else {
            // Unlike the empty case, this overwrites any earlier value, so the most recent open
            // decides the path.
            RnConfig.bundlePath = getBundlePath(fileExtName);
        }
    }

    public void openRnActivity(JSONArray args) throws Exception {
        // args[0] is the page name and args[1] is the bundle tag.
        String pageName = args.getString(0);
        String pageBunleTag = args.getString(1);
        Intent intent = new Intent();
        intent.setClass(this.context, IpuRnMainActivity.class);
        intent.putExtra("page", pageName);
        setBundlePath(pageBunleTag);
        startActivityForResult(intent, REQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult" + resultCode);
        // Only a RESULT_OK result for this request code is forwarded; a cancelled page sends no
        // callback. The payload is the DataMap's string form holding pageAction and pageContent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ) {
            IData result = new DataMap();
            result.put("pageAction", data.getStringExtra("pageAction"));
            result.put("pageContent", data.getStringExtra("pageContent"));
            this.callback(result.toString());
        }
    }

    private String getBundlePath(String fileExtName) {
        // "index" selects the index bundle. Every other tag, including "main", selects the main
        // bundle.
        switch (fileExtName) {
            case "main":
                return RnConfig.getMainBundlePath();
            case "index":
                return getRnuiBundlePath();
            default:
                return RnConfig.getMainBundlePath();
        }
    }
    private String getRnuiBundlePath() {
        String sdcardRnuiBundlePath=IpuAppInfo.getSdcardAppPath()+File.separator+RNUI_BUNDLE_PATH;
        File path=new File(sdcardRnuiBundlePath);
        // The sdcard copy is preferred when it exists; otherwise the packaged index asset is used.
        return path.exists()?sdcardRnuiBundlePath:ASSETS_RNUI_BUNDLE_PATH;
    }
}
