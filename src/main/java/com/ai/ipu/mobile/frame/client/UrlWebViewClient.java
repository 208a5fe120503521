/*
 * Builds an IpuWebViewClient with a null first argument and the given UrlWebViewEvent.
 */
package com.ai.ipu.mobile.frame.client;

import com.ai.ipu.mobile.frame.event.impl.UrlWebViewEvent;

/**
 * UrlWebView的WebViewClient，加载事件交给UrlWebViewEvent
 */
public class UrlWebViewClient extends IpuWebViewClient {

    public UrlWebViewClient(UrlWebViewEvent event) {
        super(null, event);
    }
}
