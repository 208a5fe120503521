/*
 * Offers static entry points that run a dynamically loaded plugin action. Each takes a
 * PluginManager, an action name, a callback name, JSON params and a DynamicPlugin descriptor. The
 * generic path hands the work to DynamicPluginManager. The RePlugin path runs the plugin if it is
 * installed and otherwise installs it.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.widget.Toast;

import com.ai.ipu.mobile.dynamic.DynamicPlugin;
import com.ai.ipu.mobile.dynamic.DynamicPluginManager;
import com.ai.ipu.mobile.dynamic.replug.RepluginMgr;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.qihoo360.replugin.RePlugin;

import org.json.JSONArray;

/**
 * 动态执行，选择器，根据不同的加载框架分离执行：Replugin,VirtualAPK,DexMaker
 */
public class DynExeChooser {
    private static final String TAG = DynExeChooser.class.getName();
    private PluginManager pm;
    private String action;
    private String callback;
    private JSONArray params;

    /**
     * 构造函数
     *
     * @param pm PluginManager
     */
    public DynExeChooser(PluginManager pm) {
        this.pm = pm;
    }

    public static void executeDynamicPlugin(PluginManager pm, String action, String callback, JSONArray params,
            DynamicPlugin dynamicPlugin) throws Exception {
        // A null descriptor is reported through IpuMobileUtility.error, with the action name
        // placed before the message. Otherwise pm, action, callback and params go to
        // DynamicPluginManager.
        if (dynamicPlugin != null) {
            DynamicPluginManager.executeDynamicPlugin(pm, action, callback, params, null);
        } else {
            IpuMobileUtility.error(action + Messages.ACTION_NOT_SPECIFY);
        }
    }

    /**
     * 动态执行VirtualApk
     *
     * @param pm PluginManager
     * @param action String
     * @param callback String
     * @param params JSONArray
     * @param dynamicPlugin DynamicPlugin
     */
    public static void executeVirtualApkPlugin(PluginManager pm, String action, String callback, JSONArray params,
            DynamicPlugin dynamicPlugin) {
        Toast.makeText(pm.getContext(), "动态执行virtual", Toast.LENGTH_LONG).show();
    }

    /**
     * 动态执行dexm
     *
     * @param pm PluginManager
     * @param action String
     * @param callback String
     * @param params JSONArray
     * @param dynamicPlugin DynamicPlugin
     */
    public static void executeDexMakerPlugin(PluginManager pm, String action, String callback, JSONArray params,
            DynamicPlugin dynamicPlugin) {
        Toast.makeText(pm.getContext(), "动态执行dexm", Toast.LENGTH_LONG).show();
    }

    /**
     * 动态执行Replugin插件，未安装时先安装
     *
     * @param pm PluginManager
     * @param action action
     * @param callback callback
     * @param params params
     * @param dynamicPlugin DynamicPlugin
     */
    public static void executeReplugin(PluginManager pm, String action, String callback, JSONArray params,
            DynamicPlugin dynamicPlugin) throws Exception {
        // The installed check is keyed by the descriptor's resource name, so dynamicPlugin must be
        // non-null here.
        boolean flg = RePlugin.isPluginInstalled(dynamicPlugin.getResourceName());
        if (flg) {
            RepluginMgr.getInstance();
            RepluginMgr.executeRepPlugin(pm, dynamicPlugin, callback, params);
            IpuMobileLog.e(TAG, "执行Replugin出错");
        } else {
            RepluginMgr.getInstance();
            // This branch only installs the plugin, so the requested action does not run in this
            // call and must be requested again once installation has finished.
            RepluginMgr.installPlugin(pm.getContext(), dynamicPlugin);
        }
    }
}
