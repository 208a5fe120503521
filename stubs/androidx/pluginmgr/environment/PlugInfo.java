// Stand-in for the androidx.pluginmgr library, not served by any registry: a loaded plug-in APK.
package androidx.pluginmgr.environment;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import dalvik.system.DexClassLoader;

public class PlugInfo {
    private final String id;
    private final String filePath;
    private final PackageInfo packageInfo;
    private DexClassLoader classLoader;

    public PlugInfo(String id, String filePath, PackageInfo packageInfo) {
        this.id = id;
        this.filePath = filePath;
        this.packageInfo = packageInfo;
    }

    public String getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public synchronized DexClassLoader getClassLoader() {
        if (classLoader == null) {
            classLoader = new DexClassLoader(filePath, new java.io.File(filePath).getParent(), null, PlugInfo.class.getClassLoader());
        }
        return classLoader;
    }

    /**
     * 插件的第一个界面，插件未声明界面时为null
     */
    public ResolveInfo getMainActivity() {
        if (packageInfo == null || packageInfo.activities == null || packageInfo.activities.length == 0) {
            return null;
        }
        ActivityInfo activity = packageInfo.activities[0];
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        return info;
    }
}
