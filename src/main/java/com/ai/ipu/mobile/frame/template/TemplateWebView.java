/*
 * Web view for template pages; initialize, run from the IpuWebView constructor, gives it a client
 * driven by TemplateWebViewEvent.
 */
package com.ai.ipu.mobile.frame.template;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.TemplateWebViewEvent;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

/**
 * 显示模板页面的WebView
 */
public class TemplateWebView extends IpuWebView {

    public TemplateWebView(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    @Override
    protected void initialize() {
        setWebViewClient(new IpuWebViewClient(ipumobile, new TemplateWebViewEvent(ipumobile)));
    }
}
