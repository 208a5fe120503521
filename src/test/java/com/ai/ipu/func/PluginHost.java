/*
 * Runs as a real Robolectric activity so that plug-ins built on it can start screens and reach
 * system services, while every other IIpuMobile accessor returns null or false and
 * requestPermissions does nothing. The plug-in form of startActivityForResult remembers the asking
 * plug-in in a single slot, and onActivityResult passes the result back to it, so only one request
 * can be outstanding at a time.
 */
package com.ai.ipu.func;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IIpuMobileClient;
import com.ai.ipu.mobile.frame.IWebviewSetting;
import com.ai.ipu.mobile.frame.IpuBasicApplication;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

/** A bare screen holding plug-ins in tests: like IpuMobileActivity it hands a result to the plug-in that asked. */
public class PluginHost extends Activity implements IIpuMobile {
    /**
     * Plug-in awaiting the current result; null when nothing is outstanding or once its result has
     * been delivered.
     */
    private Plugin pending;

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        pending = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Plugin plugin = pending;
        // Cleared before the callback, so a plug-in that starts a new request from inside
        // onActivityResult keeps its own slot instead of having it wiped afterwards.
        pending = null;
        // Routed by slot, not by requestCode, so any result reaches whichever plug-in asked last.
        if (plugin != null) plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override public Activity getActivity() { return this; }
    @Override public IIpuMobileClient getIpuMobileClient() { return null; }
    @Override public IKeyListenerEvent getKeyListenerEvent() { return null; }
    @Override public boolean isKeepRunning() { return false; }
    @Override public IpuBasicApplication getIpuBasicApplication() { return null; }
    @Override public IWebviewSetting getWebviewSetting() { return null; }
    @Override public void requestPermissions(Plugin plugin, String[] permissions, int requestCode) { }
    @Override public IpuWebView getCurrentWebView() { return null; }
    @Override public FlipperLayout getFlipperLayout() { return null; }
    @Override public PluginManager getPluginManager() { return null; }
}
