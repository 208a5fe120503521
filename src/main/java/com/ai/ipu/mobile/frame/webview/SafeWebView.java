/*
 * WebView base that removes three named JavaScript interfaces in its constructor, so pages loaded
 * into any subclass cannot reach them.
 */
package com.ai.ipu.mobile.frame.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * 安全WebView：移除系统自带的可被页面利用的JS接口
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
