// Stand-in for the androidx.pluginmgr library, not served by any registry: loads IPU plug-in files by id and reports completion.
package androidx.pluginmgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.pluginmgr.environment.PlugInfo;

import com.ai.ipu.mobile.dynamic.DynamicPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginMgr {
    private static PluginMgr singleton;

    private final Context context;
    private final Map<String, PlugInfo> plugins = new HashMap<String, PlugInfo>();

    private PluginMgr(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (singleton == null) {
            singleton = new PluginMgr(context);
        }
    }

    public static PluginMgr getSingleton() {
        if (singleton == null) {
            throw new IllegalStateException("PluginMgr not init");
        }
        return singleton;
    }

    /**
     * 加载插件文件(以文件名为id)，完成后回调
     *
     * @param extra 未使用
     */
    public void loadIpuPluginFile(File apk, DynamicPlugin plugin, PluginFileLoadComplete complete, Object extra) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        synchronized (plugins) {
            plugins.put(apk.getName(), new PlugInfo(apk.getName(), apk.getAbsolutePath(), packageInfo));
        }
        if (complete != null) {
            complete.onLoadComplete(plugin);
        }
    }

    public PlugInfo findPluginById(String id) {
        synchronized (plugins) {
            return plugins.get(id);
        }
    }

    public interface PluginFileLoadComplete {
        void onLoadComplete(DynamicPlugin plugin);
    }
}
