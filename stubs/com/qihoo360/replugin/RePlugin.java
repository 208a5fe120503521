// Stand-in for RePlugin (com.qihoo360.replugin), not served by any registry: installs plug-in APKs by file name, loads their classes and starts their activities.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

public class RePlugin {
    private static final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();
    private static final Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

    /**
     * 安装插件APK，插件名为文件名(不含.apk)；文件不存在时返回null
     */
    public static synchronized PluginInfo install(String path) {
        File apk = new File(path);
        if (!apk.isFile()) {
            return null;
        }
        String name = apk.getName().endsWith(".apk") ? apk.getName().substring(0, apk.getName().length() - 4) : apk.getName();
        PluginInfo info = new PluginInfo(name, apk.getAbsolutePath());
        installed.put(name, info);
        loaders.remove(name);
        return info;
    }

    public static synchronized boolean isPluginInstalled(String name) {
        return installed.containsKey(name);
    }

    /**
     * 插件的类加载器，未安装为null
     */
    public static synchronized ClassLoader fetchClassLoader(String name) {
        PluginInfo info = installed.get(name);
        if (info == null) {
            return null;
        }
        ClassLoader loader = loaders.get(name);
        if (loader == null) {
            File apk = new File(info.getPath());
            loader = new DexClassLoader(apk.getAbsolutePath(), apk.getParent(), null, RePlugin.class.getClassLoader());
            loaders.put(name, loader);
        }
        return loader;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
