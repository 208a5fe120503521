/*
 * Contract for applying style settings to a given WebView.
 */
package com.ai.ipu.mobile.frame;

import android.webkit.WebView;

/**
 * WebView属性设置
 */
public interface IWebviewSetting {

    void setWebViewStyle(WebView webView);
}
