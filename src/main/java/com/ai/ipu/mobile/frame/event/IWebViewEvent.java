/*
 * Callbacks for a WebView's page start, finish, load error and each resource request.
 */
package com.ai.ipu.mobile.frame.event;

import android.webkit.WebView;

/**
 * WebView加载事件
 */
public interface IWebViewEvent {

    void loadingStart(WebView view, String url);

    void loadingFinished(WebView view, String url);

    void loadingError(WebView view, int errorCode, String description, String failingUrl);

    void onLoadResource(WebView view, String url);
}
