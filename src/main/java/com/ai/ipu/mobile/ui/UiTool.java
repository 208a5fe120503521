/*
 * Reads resource IDs and screen pixel sizes through the application context held by
 * ApplicationManager.
 */
package com.ai.ipu.mobile.ui;

import android.util.DisplayMetrics;

import com.ai.ipu.mobile.app.ApplicationManager;

/**
 * 界面工具
 */
public class UiTool {

    /**
     * 按类型与名称取应用的资源ID，不存在为0
     */
    public static int getR(String type, String name) {
        return ApplicationManager.getContext().getResources()
                .getIdentifier(name, type, ApplicationManager.getContext().getPackageName());
    }

    private static DisplayMetrics getMetrics() {
        return ApplicationManager.getContext().getResources().getDisplayMetrics();
    }

    /**
     * 屏幕分辨率，如"1080*1920"
     */
    public static String getScreenSize() {
        // Each dimension reads the display metrics afresh; both values are in pixels for the
        // current display configuration.
        return getScreenWidth() + "*" + getScreenHeight();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }
}
