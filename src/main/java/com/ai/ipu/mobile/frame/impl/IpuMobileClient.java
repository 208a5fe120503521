/*
 * Default screen client that shows alert and confirm dialogs on the UI thread, turns dialog clicks
 * into plugin calls or an app exit, and sets the window style. execute packs the parameters into a
 * JSONArray and sends them to the screen's PluginManager.
 */
package com.ai.ipu.mobile.frame.impl;

import android.app.Activity;
import android.view.Window;

import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IIpuMobileClient;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;

import org.json.JSONArray;

/**
 * 界面客户端的默认实现
 */
public class IpuMobileClient implements IIpuMobileClient {

    protected IIpuMobile ipumobile;

    public IpuMobileClient(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
    }

    @Override
    public void alert(final String msg, final String action, final Object... params) {
        final Activity activity = ipumobile.getActivity();
        // Dialogs must be built on the UI thread, and callers may be on any thread, such as a JS
        // bridge thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HintDialog(activity, msg, "提示") {
                    @Override
                    protected void clickEvent() {
                        // With no action, clicking only dismisses the hint.
                        if (action != null) {
                            execute(action, params);
                        }
                    }
                }.show();
            }
        });
    }

    @Override
    public void shutdownByConfirm(final String msg) {
        final Activity activity = ipumobile.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmDialog(activity, "提示", msg) {
                    @Override
                    protected void okEvent() {
                        exitApp();
                    }
                }.show();
            }
        });
    }

    @Override
    public void exitApp() {
        // Finishes this screen first, then MobileOperation.exitApp runs.
        ipumobile.getActivity().finish();
        MobileOperation.exitApp();
    }

    @Override
    public void execute(String action, Object[] params) {
        // The parameters keep their order as JSON array entries; null params gives an empty array.
        JSONArray args = new JSONArray();
        if (params != null) {
            for (Object param : params) {
                args.put(param);
            }
        }
        ipumobile.getPluginManager().execute(action, args);
    }

    @Override
    public void settingWindowStyle(Window window) {
        // Android accepts requestFeature only before content is set, so this must run before
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
    }
}
