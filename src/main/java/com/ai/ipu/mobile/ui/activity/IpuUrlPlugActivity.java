/*
 * Shows the page named by the "url" extra in a web view with no top bar. onCreate reads the extra
 * before super.onCreate, loadHomePage loads it, and the back key walks the page history before
 * finishing. initialize swaps in a WebviewSetting that adds DOM storage and, on API 21 and above,
 * third-party cookies.
 */
package com.ai.ipu.mobile.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;

/**
 * h5容器activity
 */
public class IpuUrlPlugActivity extends NetMobileActivity {
    private String url;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        intent = this.getIntent();
        // url is read before super.onCreate so it is in place for loadHomePage.
        url = intent.getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadHomePage() {
        this.getCurrentWebView().loadRemoteUrl(url);
    }

    @Override
    public void onBackPressed() {
        // There is no flipper step here: back goes through the page history, then finishes without
        // setting a result.
        if (this.getCurrentWebView().canGoBack()) {// 返回上一页
            this.getCurrentWebView().goBack();
        }
        else {// 关闭页面
            onResultCallback();
            this.finish();
        }
    }

    private void onResultCallback() {
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Replaces the WebviewSetting from super.initialize so every styled web view also gets
        // third-party cookies and DOM storage.
        webviewSetting = new WebviewSetting(this) {

            /**
             * 设置WebView的样式 例如js交互，cookie共享等等
             */
            @Override
            public void setWebViewStyle(WebView webView) {
                super.setWebViewStyle(webView);
                setAcceptThirdPartCookies(webView);
            }

            /**
             * 设置WebView的其他样式
             */
            @Override
            protected void setWebViewCommon(WebSettings webSettings) {
                super.setWebViewCommon(webSettings);
                webSettings.setDomStorageEnabled(true);

            }

        };
    }

    private void setAcceptThirdPartCookies(WebView webView) {
        // setAcceptThirdPartyCookies exists from API 21; older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

}
