/*
 * Keeps one process-wide Application reference in static fields, so any class can get the context,
 * package manager and application info without passing them around. initApplication must run
 * before getContext or the helpers built on it are called. A static flag also records whether
 * start information has been sent.
 */
package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * ApplicationManager<br>
 * 获取Application Context
 */
public class ApplicationManager {
    private static Application application;

    // 是否发送启动信息的标识，true已发送
    private static boolean hasSendStartInfo = false;

    /**
     * Takes effect only while no application is stored; later calls are ignored.
     */
    public static void initApplication(Application a) {
        if (application == null) {
            application = a;
        }
    }

    public static Application getApplication() {
        return application;
    }
    
    /**
     * 获取Application的Context
     */
    public static Context getContext() {
        // Throws NullPointerException if neither initApplication nor changeApplication has stored
        // an application.
        return application.getApplicationContext();
    }
    
    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }
    
    public static ApplicationInfo getApplicationInfo() {
        return getContext().getApplicationInfo();
    }

    /**
     * 替换当前的Application对象
     * 
     * @param a 新的Application对象
     */
    public static void changeApplication(Application a) {
        // Overwrites unconditionally, unlike initApplication.
        application = a;
    }

	public static boolean isHasSendStartInfo() {
		return hasSendStartInfo;
	}

	/**
	 * Static, so the flag is shared by the whole process and resets only when the process
	 * restarts.
	 */
	public static void setHasSendStartInfo(boolean hasSendStartInfo) {
		ApplicationManager.hasSendStartInfo = hasSendStartInfo;
	}

}
