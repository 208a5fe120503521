/*
 * Applies the shared WebView setup: JavaScript on, the configured text encoding, file access, no
 * cache and a MobileClient for file choosers and dialogs. When a screen with a plugin manager is
 * given, that manager is also exposed to page JavaScript under JS_INTERFACE. setWebViewCommon and
 * setWebViewClient are protected steps that subclasses can replace.
 */
package com.ai.ipu.mobile.frame.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IWebviewSetting;
import com.ai.ipu.mobile.frame.client.MobileClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;

/**
 * WebView默认设置：开启JS，挂上WebChromeClient，并把插件管理器作为页面的JS接口(js交互)
 */
public class WebviewSetting implements IWebviewSetting {

    /** 页面调用插件的JS对象名：window.IpuMobileBridge.exec(action, callback, params) */
    public static final String JS_INTERFACE = "IpuMobileBridge";

    protected IIpuMobile ipumobile;
    protected Activity context;

    public WebviewSetting(IIpuMobile ipumobile) {
        this(ipumobile.getActivity(), ipumobile);
    }

    /** 不经插件桥的页面（如 OpenUrlActivity）传入 null 的 ipumobile：页面不挂 JS 接口 */
    public WebviewSetting(Activity context, IIpuMobile ipumobile) {
        this.context = context;
        this.ipumobile = ipumobile;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void setWebViewStyle(WebView webView) {
        setWebViewCommon(webView.getSettings());
        setWebViewClient(webView);
        // Without an IIpuMobile or a plugin manager, the page gets no bridge object.
        if (ipumobile != null && ipumobile.getPluginManager() != null) {
            webView.addJavascriptInterface(ipumobile.getPluginManager(), JS_INTERFACE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebViewCommon(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        // Uses the configured encode value, or "UTF-8" when it is not set.
        webSettings.setDefaultTextEncodingName(MobileConfig.getInstance().getEncode());
        webSettings.setAllowFileAccess(true);
        // Pages and resources are always fetched again rather than read from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    protected void setWebViewClient(WebView web) {
        // The chooser and dialog handoff in MobileClient works only when this activity is an
        // IpuMobileActivity.
        web.setWebChromeClient(new MobileClient(context));
    }
}
