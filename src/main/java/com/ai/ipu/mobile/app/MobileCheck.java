/*
 * Tells whether a given activity of another app is installed by asking the PackageManager for its
 * ActivityInfo.
 */
package com.ai.ipu.mobile.app;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * 设备上其他应用的检查
 */
public class MobileCheck {

    /**
     * 指定应用的界面是否存在(应用已安装)
     *
     * @param packageName 应用包名
     * @param className   界面类名
     */
    public static boolean checkActivityExist(String packageName, String className) {
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded, and a
            // missing component shows up as NameNotFoundException.
            ApplicationManager.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
