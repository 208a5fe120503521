/*
 * Keeps navigation inside the WebView and forwards page start, finish, error and resource-load
 * events to the IWebViewEvent given at construction. When the view is an IpuWebView, it is told
 * its load is over before the finish or error event fires.
 */
package com.ai.ipu.mobile.frame.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

/**
 * 框架WebViewClient：页面在WebView内加载，加载事件交给IWebViewEvent
 */
public class IpuWebViewClient extends WebViewClient {

    protected IIpuMobile ipumobile;
    protected IWebViewEvent event;

    public IpuWebViewClient(IIpuMobile ipumobile, IWebViewEvent event) {
        this.ipumobile = ipumobile;
        this.event = event;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        event.loadingStart(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // loadOver runs before the event, so handlers see the view already marked as loaded.
        if (view instanceof IpuWebView) {
            ((IpuWebView) view).loadOver();
        }
        event.loadingFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error path also ends the load state, and it does not call super.
        if (view instanceof IpuWebView) {
            ((IpuWebView) view).loadOver();
        }
        event.loadingError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        event.onLoadResource(view, url);
    }
}
