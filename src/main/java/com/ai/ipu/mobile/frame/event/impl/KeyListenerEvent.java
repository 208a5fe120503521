/*
 * Forwards the back, home and menu keys to the current WebView's page as calls on the
 * IpuMobile.event script object. It also keeps per-WebView flags saying whether back or menu
 * handling is overloaded. Each flag is keyed by whatever getCurrentWebView() returns at call time,
 * so a flag set while one view is current does not apply to another.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.webkit.WebView;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;

import java.util.HashMap;
import java.util.Map;

public class KeyListenerEvent implements IKeyListenerEvent {

    private IIpuMobile ipumobile;

    /**
     * Entries are added per WebView and are never removed here.
     */
    private Map<WebView, Boolean> flagsBack;
    private Map<WebView, Boolean> flagsMenu;

    public KeyListenerEvent(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
        this.flagsBack = new HashMap<WebView, Boolean>();
        this.flagsMenu = new HashMap<WebView, Boolean>();
    }

    @Override
    public void back() {
        ipumobile.getCurrentWebView().executeJs("IpuMobile.event.back()");
    }

    @Override
    public void home() {
        ipumobile.getCurrentWebView().executeJs("IpuMobile.event.home()");
    }

    @Override
    public void menu() {
        ipumobile.getCurrentWebView().executeJs("IpuMobile.event.menu()");
    }

    @Override
    public void setOverloadFlag(Action action, boolean flag) {
        if (action == Action.back) {
            // Actions other than back and menu are not stored, and reading them always gives
            // false.
            flagsBack.put(ipumobile.getCurrentWebView(), flag);
        } else if (action == Action.menu) {
            flagsMenu.put(ipumobile.getCurrentWebView(), flag);
        }
    }

    @Override
    public boolean getOverloadFlag(Action action) {
        if (action == Action.back) {
            // An unset flag reads as false. The null check avoids unboxing a missing Boolean into
            // a NullPointerException.
            return flagsBack.get(ipumobile.getCurrentWebView()) == null ? false : flagsBack.get(ipumobile.getCurrentWebView());
        } else if (action == Action.menu) {
            return flagsMenu.get(ipumobile.getCurrentWebView()) == null ? false : flagsMenu.get(ipumobile.getCurrentWebView());
        }
        return false;
    }
}
