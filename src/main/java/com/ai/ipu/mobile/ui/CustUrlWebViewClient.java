/*
 * Adds nothing to IpuWebViewClient: the constructor only hands the mobile frame and the page's
 * event object to it.
 */
package com.ai.ipu.mobile.ui;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;

/**
 * URL 容器页面（IpuUrlActivity / IpuCustUrlActivity）的 WebViewClient：页面在容器内加载，
 * 加载事件（含出错、超时）交给页面自己的事件对象
 */
public class CustUrlWebViewClient extends IpuWebViewClient {

    public CustUrlWebViewClient(IIpuMobile ipumobile, IWebViewEvent event) {
        super(ipumobile, event);
    }
}
