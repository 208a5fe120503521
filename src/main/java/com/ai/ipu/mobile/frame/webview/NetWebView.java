/*
 * Web view for remote pages; initialize, run from the IpuWebView constructor, gives it a client
 * driven by NetWebViewEvent.
 */
package com.ai.ipu.mobile.frame.webview;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;

/**
 * 加载远程页面的WebView
 */
public class NetWebView extends IpuWebView {

    public NetWebView(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    @Override
    protected void initialize() {
        setWebViewClient(new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile)));
    }
}
