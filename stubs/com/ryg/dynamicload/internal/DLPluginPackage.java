// Stand-in for the DL plugin framework (com.ryg.dynamicload), not served by any registry: a loaded plug-in APK.
package com.ryg.dynamicload.internal;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

public class DLPluginPackage {
    public String packageName;
    public String defaultActivity;
    public DexClassLoader classLoader;
    public AssetManager assetManager;
    public Resources resources;
    public PackageInfo packageInfo;

    public DLPluginPackage(DexClassLoader loader, Resources resources, PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        this.classLoader = loader;
        this.assetManager = resources.getAssets();
        this.resources = resources;
        this.packageInfo = packageInfo;
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            this.defaultActivity = packageInfo.activities[0].name;
        }
    }
}
