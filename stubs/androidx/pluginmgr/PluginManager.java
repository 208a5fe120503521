// Stand-in for the androidx.pluginmgr library, not served by any registry: loads plug-in APKs and starts their activities.
package androidx.pluginmgr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.pluginmgr.environment.PlugInfo;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private static PluginManager singleton;

    private final Context context;
    private final Map<String, PlugInfo> plugins = new HashMap<String, PlugInfo>();

    private PluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (singleton == null) {
            singleton = new PluginManager(context);
        }
    }

    public static PluginManager getSingleton() {
        if (singleton == null) {
            throw new IllegalStateException("PluginManager not init");
        }
        return singleton;
    }

    /**
     * 加载插件APK
     *
     * @param apk     插件文件
     * @param version 版本(同名插件版本不同时重新加载)
     */
    public synchronized Collection<PlugInfo> loadPlugin(File apk, String version) throws Exception {
        if (!apk.isFile()) {
            throw new IllegalArgumentException(apk + " not found");
        }
        String key = apk.getAbsolutePath() + "#" + version;
        PlugInfo info = plugins.get(key);
        if (info == null) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            info = new PlugInfo(apk.getName(), apk.getAbsolutePath(), packageInfo);
            plugins.put(key, info);
        }
        return Collections.singletonList(info);
    }

    /**
     * 启动插件中的界面
     */
    public void startActivity(Context from, PlugInfo plugInfo, String activityName, Intent intent) {
        String pkg = plugInfo.getPackageInfo() != null ? plugInfo.getPackageInfo().packageName : from.getPackageName();
        intent.setClassName(pkg, activityName);
        from.startActivity(intent);
    }
}
