/*
 * Contract that a WebView-hosting screen offers to plugins. It exposes its Activity, client, key
 * events, WebView settings, current WebView, flipper layout and plugin manager. It can also start
 * activities and request permissions for a given Plugin with a request code.
 */
package com.ai.ipu.mobile.frame;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

/**
 * 移动界面（承载WebView的Activity）对插件开放的接口
 */
public interface IIpuMobile {

    Activity getActivity();

    IIpuMobileClient getIpuMobileClient();

    IKeyListenerEvent getKeyListenerEvent();

    boolean isKeepRunning();

    IpuBasicApplication getIpuBasicApplication();

    IWebviewSetting getWebviewSetting();

    void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

    void requestPermissions(Plugin plugin, String[] permissions, int requestCode);

    IpuWebView getCurrentWebView();

    FlipperLayout getFlipperLayout();

    PluginManager getPluginManager();
}
