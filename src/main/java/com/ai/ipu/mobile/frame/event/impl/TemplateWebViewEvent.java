/*
 * Reveals a newly loaded template page in the FlipperLayout once it has finished loading.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

/**
 * 模板页面的加载事件：新打开的页面加载完成后切换显示
 */
public class TemplateWebViewEvent extends IpuWebViewEvent {

    public TemplateWebViewEvent(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    @Override
    public void loadingFinished(WebView view, String url) {
        FlipperLayout flipperLayout = ipumobile.getFlipperLayout();
        // Only the view waiting as the next page triggers the switch, so a finished load in the
        // view already shown changes nothing.
        if (flipperLayout != null && flipperLayout.getNextView() == view) {
            flipperLayout.showNextView();
        }
    }
}
