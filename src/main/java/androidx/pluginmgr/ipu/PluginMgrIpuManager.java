/*
 * Loads a plugin APK through PluginMgr and then runs one method of a class inside it by
 * reflection, using an IPU PluginManager. An APK bundled in assets can first be copied to the
 * app's sdcard directory with copyApk2Dir. loadPlugMgrPlugin checks that the file exists and makes
 * sure PluginMgr is initialised. It then asks PluginMgr to load the file. In the load-complete
 * callback it resolves the class through the plugin's own class loader, attaches the PlugInfo and
 * the optional callback, and invokes the method with the request parameters.
 */
package androidx.pluginmgr.ipu;

import android.app.Application;
import android.content.Context;

import androidx.pluginmgr.PluginMgr;
import androidx.pluginmgr.environment.PlugInfo;
import androidx.pluginmgr.utils.Trace;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.dynamic.DynamicPlugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ai.ipu.mobile.res.assets.AssetsUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

import org.json.JSONArray;

public class PluginMgrIpuManager {

    /**
     * Set only by init; the constructor is what initialises PluginMgr.
     */
    private static PluginMgrIpuManager instance;
    private Application app;

    public PluginMgrIpuManager(Context app) {
        PluginMgr.init(app);
    }

    public PluginMgrIpuManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PluginMgrIpuManager is null, please init first!");
        }
        return instance;
    }


    /**
     * Calls after the first are traced and ignored, so the first context passed is the one
     * PluginMgr keeps.
     */
    public static void init(Context app) {
        if (instance != null) {
            Trace.store("PluginMgrIpuManager has been init...");
            return;
        }

        instance = new PluginMgrIpuManager(app);
    }

    public static String copyApk2Dir(String apkName) {
        // For apkName "a.apk" the target is the sdcard app path plus "/a.apk".
        String targetApkName = IpuAppInfo.getSdcardAppPath() + "/" + apkName;

        try {
            File plugnifoFile = new File(targetApkName);
            // An existing file is reused as is, so the asset is copied only on the first call.
            if (!plugnifoFile.exists()) {
                // The parent directories and an empty file are created before the copy so the
                // destination exists.
                plugnifoFile.getParentFile().mkdirs();
                plugnifoFile.createNewFile();
                AssetsUtil.copyAssetsFile(apkName, targetApkName);
            }
        } catch (Exception e) {
            Trace.store(e.getMessage());
            // Deletes the empty or partial file so a later call sees it missing and copies again;
            // the caller gets null.
            new File(targetApkName).delete();
            return null;
        }

        return targetApkName;
    }

    public static void loadPluginMgrPlugin(final File pluginApk, final PluginManager pluginManager, final
    DynamicPlugin pluginInfo, final String callback, final JSONArray reqParams) throws Exception {

        PluginMgr.getSingleton().loadIpuPluginFile(pluginApk, pluginInfo, new PluginMgr
                .PluginFileLoadComplete() {
            // Exceptions in this callback are only traced and never reach the caller of
            // loadPluginMgrPlugin.
            @Override
            public void onLoadComplete(DynamicPlugin dynamicPlugin) {
                // The plugin id is the bare file name: "/sdcard/app/a.apk" is looked up as
                // "a.apk".
                PlugInfo plugInfo = PluginMgr.getSingleton().findPluginById(pluginApk.getName());
                DexClassLoader dexClassLoader = (DexClassLoader) plugInfo.getClassLoader();

                try {
                    String clazz = dynamicPlugin.getClazz();
                    String method = dynamicPlugin.getMethod();
                    // The class is loaded from the plugin's DexClassLoader, so classes that exist
                    // only in the APK can be resolved.
                    Class pluginClass = dexClassLoader.loadClass(dynamicPlugin.getClazz());
                    Object pluginObject = pluginManager.getPlugin(pluginClass);
                    // 给插件上下文设置PlugInfo信息
                    ReflectUtil.setProperty(pluginManager.getContext(), "pluginfo", plugInfo);
                    // 如果有callback参数,则设置到插件中
                    if (callback != null) {
                        // Calls setCallback(String) on the plugin object by reflection, matching
                        // it by that exact parameter type.
                        ReflectUtil.invokeMethod(pluginObject, "setCallback", new Object[]{callback},
                                new Class[]{String.class});
                    }
                    // The method named in the DynamicPlugin receives reqParams as its single
                    // argument.
                    pluginManager.getMethod(pluginClass, dynamicPlugin.getMethod()).invoke(pluginObject, new Object[]{reqParams});
                } catch (Exception ex) {
                    Trace.store(ex.toString());
                }
            }
        }, null);
    }

    public static void loadPlugMgrPlugin(String pluginApkFilepath, final PluginManager pluginManager, final DynamicPlugin pluginInfo,
                                         final String callback, final JSONArray reqParams) throws Exception {

        final File pluginApk = new File(pluginApkFilepath);
        if (!pluginApk.exists()) {
            // Fails before any initialisation or loading when the path does not exist.
            throw new IllegalStateException("this plugin file doesn't exist,please check it!!!");
        }
        // PluginMgr must be initialised before getSingleton()
        init(pluginManager.getContext().getApplicationContext());

        loadPluginMgrPlugin(pluginApk, pluginManager, pluginInfo, callback, reqParams);
    }
}
