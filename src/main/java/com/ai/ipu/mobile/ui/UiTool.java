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

    /**
     * 屏幕尺寸{宽,高}，单位像素
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = ApplicationManager.getContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    public static int getScreenHeight() {
        return getScreenSize()[1];
    }
}
