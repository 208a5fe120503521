// Stand-in for the DL plugin framework (com.ryg.dynamicload), not served by any registry: loads plug-in APKs (package info, resources, classes) and starts their activities.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

public class DLPluginManager {
    private static DLPluginManager instance;

    private final Context context;
    private final Map<String, DLPluginPackage> packages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    /**
     * 加载插件APK；不是有效APK时返回null
     */
    public synchronized DLPluginPackage loadApk(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        }
        DLPluginPackage pkg = packages.get(info.packageName);
        if (pkg != null) {
            return pkg;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        Resources resources;
        try {
            resources = pm.getResourcesForApplication(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        File optimized = context.getDir("dex", Context.MODE_PRIVATE);
        DexClassLoader loader = new DexClassLoader(path, optimized.getAbsolutePath(), null, context.getClassLoader());
        pkg = new DLPluginPackage(loader, resources, info);
        packages.put(info.packageName, pkg);
        return pkg;
    }

    public int startPluginActivity(Context context, DLIntent intent) {
        return startPluginActivityForResult(context, intent, -1);
    }

    public int startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
        if (!packages.containsKey(intent.getPluginPackage())) {
            return 1;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(DLIntent.FLAG_ACTIVITY_NEW_TASK));
        }
        return 0;
    }
}
