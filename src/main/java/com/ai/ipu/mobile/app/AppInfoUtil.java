/*
 * Static accessors for runtime facts: OS API level, external storage root, package name, version
 * name, display label and current process name. The app-specific values come from the application
 * and PackageManager that ApplicationManager returns.
 */
package com.ai.ipu.mobile.app;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;

/**
 * 应用与系统信息
 */
public class AppInfoUtil {

    public static int getOsVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getPackageName() {
        return ApplicationManager.getApplication().getPackageName();
    }

    public static String getVersionName() throws NameNotFoundException {
        // Looks up this app's own package with no flags and throws NameNotFoundException if the
        // lookup fails.
        return ApplicationManager.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    public static String getAppName() {
        return ApplicationManager.getApplicationInfo().loadLabel(ApplicationManager.getPackageManager()).toString();
    }

    public static String getProcessName() {
        // Application.getProcessName exists only from API level 28.
        return Application.getProcessName();
    }
}
