/*
 * Default lifecycle handler for an IIpuMobile screen. It registers the screen as current on the
 * application on create and resume, and it forwards pause, resume, stop and destroy to the
 * screen's PluginManager. Other hooks do nothing, and onKeyDown reports the key as not handled.
 */
package com.ai.ipu.mobile.frame.impl;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ai.ipu.mobile.frame.IActivityOverload;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.PluginManager;

/**
 * 默认的生命周期重载：登记当前界面，并把生命周期转给插件管理器
 */
public class ActivityOverload implements IActivityOverload {

    protected IIpuMobile ipumobile;

    public ActivityOverload(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
    }

    // 应用级插件管理器经它找到当前界面
    private void setCurrent() {
        // Skipped when the screen has no application object, so no NullPointerException occurs.
        if (ipumobile.getIpuBasicApplication() != null) {
            ipumobile.getIpuBasicApplication().setCurrentIpuMobile(ipumobile);
        }
    }

    @Override
    public void onCreate() throws Exception {
        setCurrent();
    }

    @Override
    public void onStart() throws Exception {
    }

    @Override
    public void onResume() throws Exception {
        // Re-registers on every resume, because another screen may have become current while this
        // one was in the background.
        setCurrent();
        PluginManager pm = ipumobile.getPluginManager();
        // A screen without a plugin manager just skips the forwarding.
        if (pm != null) {
            pm.onResume();
        }
    }

    @Override
    public void onRestart() throws Exception {
    }

    @Override
    public void onPause() throws Exception {
        PluginManager pm = ipumobile.getPluginManager();
        if (pm != null) {
            pm.onPause();
        }
    }

    @Override
    public void onStop() throws Exception {
        PluginManager pm = ipumobile.getPluginManager();
        if (pm != null) {
            pm.onStop();
        }
    }

    @Override
    public void onDestroy() throws Exception {
        PluginManager pm = ipumobile.getPluginManager();
        if (pm != null) {
            pm.onDestroy();
        }
    }

    @Override
    public void onBackPressed() throws Exception {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) throws Exception {
        // False means this handler did not consume the key.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
    }
}
