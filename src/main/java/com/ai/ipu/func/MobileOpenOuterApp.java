/*
 * Plugin action that opens another app through OuterAppWaker, at its launch page or at a named
 * activity, and downloads it from a given URL when it is not installed.
 */
package com.ai.ipu.func;

import android.text.TextUtils;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 跳浏览器外其他Android原生平台app 可以启动页面，也可以下载
 */
public class MobileOpenOuterApp extends Plugin {
    OuterAppWaker outerAppWaker = new OuterAppWaker(context);

    public MobileOpenOuterApp(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void openOuterApp(JSONArray args) {
        try {
            String appId = args.getString(0);//包名
            String outerClass = args.getString(1);
            // Index 2 of args is not read; a missing index throws JSONException, which is printed,
            // and nothing is opened.
            String outerParam = args.getString(3);//下载地址
            openOuterApp(appId, outerClass, outerParam, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 未传类名时启动应用的启动页面，未安装且传了下载地址时下载
     * @param packageName
     * @param className
     * @param downloadUrl
     * @param parme
     */
    private void openOuterApp(final String packageName, final String className, final String downloadUrl, JSONArray parme) {

        // Runs from checkOuterAppInfo when the package is missing; without a URL, only that
        // method's toast is shown.
        OuterAppWaker.NoAppHandler noAppHandler = new OuterAppWaker.NoAppHandler() {
            @Override
            public void handleNoApp() {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    outerAppWaker.downloadApk(downloadUrl, null);
                }
            }
        };
        // An empty class name means the launch page; otherwise the install check runs here and
        // again inside openOuterApp.
        if (TextUtils.isEmpty(className)) {
            outerAppWaker.openOuterLanuchPage(packageName, noAppHandler);
        } else if (outerAppWaker.checkOuterAppInfo(packageName, noAppHandler) != null) {
            outerAppWaker.openOuterApp(packageName, className);
        }

    }
}
