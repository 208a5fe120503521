/*
 * Base WebView event handler that keeps the owning IIpuMobile for subclasses. Every callback does
 * nothing except loadingError, which only logs.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.util.IpuMobileLog;

/**
 * WebView加载事件的默认实现，子类按需覆盖
 */
public class IpuWebViewEvent implements IWebViewEvent {
    /**
     * Uses the runtime class name, so log lines from subclasses carry the subclass tag.
     */
    protected final String TAG = getClass().getSimpleName();

    protected IIpuMobile ipumobile;

    public IpuWebViewEvent(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
    }

    @Override
    public void loadingStart(WebView view, String url) {
    }

    @Override
    public void loadingFinished(WebView view, String url) {
    }

    @Override
    public void loadingError(WebView view, int errorCode, String description, String failingUrl) {
        // Logged as e.g. "U -2:desc" for failing URL U, code -2 and description desc.
        IpuMobileLog.e(TAG, failingUrl + " " + errorCode + ":" + description);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }
}
