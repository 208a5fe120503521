/*
 * Root view that keeps the page action it was built for and, once detached from its window, puts
 * itself into ReactViewCacheManager for later reuse.
 */
package com.ai.ipu.mobile.rn.view;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactRootView;

public class IpuReactRootView extends ReactRootView {

    private static final String TAG = "IpuReactRootView";

    private String pageAction;

    public IpuReactRootView(Context context, String pageAction) {
        super(context);
        this.pageAction = pageAction;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow: ");
        // Caching happens only after the superclass detach has run.
        ReactViewCacheManager.cacheView(this);
    }

    public String getPageAction() {
        return pageAction;
    }

}
