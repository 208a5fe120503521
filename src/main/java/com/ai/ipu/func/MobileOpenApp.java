/*
 * Plugin action that opens a named activity of another installed app, or starts a download of that
 * app when the activity is not found.
 */
package com.ai.ipu.func;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.ai.ipu.mobile.app.MobileCheck;
import com.ai.ipu.mobile.app.SimpleUpdate;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 * 跳转到已安装的原生应用APP
 */
public class MobileOpenApp extends Plugin {
    public MobileOpenApp(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void openNative(JSONArray args) throws Exception {
        String param = args.getString(0);
        // args[0] is a JSON-style string with packageName, className and downloadUrl; any missing
        // key becomes an empty string.
        IData data = new DataMap(param);
        String packageName = data.getString("packageName", "");//应用包名
        String action = data.getString("className", "");//所需打开页面的路径
        String downloadUrl = data.getString("downloadUrl", "");//下载地址---该应用未安装时使用

        boolean hasInstalled = MobileCheck.checkActivityExist(packageName, action);
        // When MobileCheck reports the activity missing, the user is told a download is running,
        // and downloadUrl is handed to SimpleUpdate with the app path from MobileConfig.
        if (hasInstalled) {
            ComponentName cn = new ComponentName(packageName, action);
            Intent intent = new Intent();
            intent.setComponent(cn);
            startActivityForResult(intent, 0);
        } else {
            HintUtil.tip(context, "正在下载，请稍后...", Toast.LENGTH_LONG);
            new SimpleUpdate(context, downloadUrl, MobileConfig.getInstance().getAppPath()).update();
        }
    }


}
