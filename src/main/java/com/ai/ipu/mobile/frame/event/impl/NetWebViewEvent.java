/*
 * WebView event handler for network pages that adds nothing to the inherited defaults.
 */
package com.ai.ipu.mobile.frame.event.impl;

import com.ai.ipu.mobile.frame.IIpuMobile;

/**
 * 远程页面(NetWebView)的加载事件
 */
public class NetWebViewEvent extends IpuWebViewEvent {

    public NetWebViewEvent(IIpuMobile ipumobile) {
        super(ipumobile);
    }
}
