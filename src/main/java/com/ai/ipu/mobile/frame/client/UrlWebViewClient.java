package com.ai.ipu.mobile.frame.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.ipu.mobile.frame.event.impl.UrlWebViewEvent;

/**
 * UrlWebView的WebViewClient，加载事件交给UrlWebViewEvent
 */
public class UrlWebViewClient extends WebViewClient {

    private UrlWebViewEvent event;

    public UrlWebViewClient(UrlWebViewEvent event) {
        this.event = event;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
        event.loadingFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        event.loadingError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        event.onLoadResource(view, url);
    }
}
