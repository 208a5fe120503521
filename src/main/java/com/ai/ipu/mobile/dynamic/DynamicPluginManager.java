/*
 * Keeps the process-wide map of plugin descriptors and runs a named plugin's entry method.
 * initPluginsConfig fills the map from the plugin manager server configured in MobileConfig, and
 * it must run before any lookup, because loaders take descriptors only from this map.
 * executeDynamicPlugin loads the plugin through DynamicPluginLoadManager. For DYNAMIC plugins it
 * then calls the configured class and method by reflection; other types are installed if needed
 * and run through RepluginMgr.
 */
package com.ai.ipu.mobile.dynamic;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.dynamic.replug.RepluginMgr;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.DynPluType;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 动态插件管理.<br>
 *
 */
public class DynamicPluginManager {

    private static final String PLUGIN_MANAGER_URL = "";

    /**
     * Sent as the action parameter in DynamicPluginLoadManager's download requests.
     */
    public static final String PLUGIN_DOWNLOAD_ACTION = "PluginManagerBean.download";

    private static final String PLUGIN_LIST_ACTION = "PluginManagerBean.getAndroidPlugin";

    /**
     * A static, unsynchronized HashMap shared by all callers; initPluginsConfig adds or replaces
     * entries by name and never removes old ones.
     */
    private static Map<String, DynamicPlugin> pluginMap = new HashMap<String, DynamicPlugin>();

    public static DynamicPlugin getDynamicPlugin(String name) {
        return pluginMap.get(name);
    }

    public static Map<String, DynamicPlugin> getAllDynamicPlugins() {
        return pluginMap;
    }


    /**
     * True once at least one descriptor is registered, so a server reply with no plugins leaves it
     * false.
     */
    public static boolean isInitPluginsConfig() {
        return !pluginMap.isEmpty();
    }

    /**
     * Dynamic plugins count as enabled exactly when MobileConfig has a plugin manager URL.
     */
    public static boolean isDynamicPlugin() {
        return MobileConfig.getInstance().getPluginManagerUrl() != null;
    }

    public static String getPluginManagerUrl() {
        String pluginManagerUrl = MobileConfig.getInstance().getPluginManagerUrl();
        // A missing URL becomes an empty string, so request URLs reduce to a bare "/wlwdata".
        return pluginManagerUrl == null ? "" : pluginManagerUrl;
    }

    /**
     * <p>Title: initPluginsConfig</p>
     * <p>Description: 生成动态插件信息</p>
     *
     * @throws Exception
     */
    public static void initPluginsConfig() throws Exception {
        // Only an X_RESULTCODE of "0" is processed; any other code, or an empty pluginList, leaves
        // the map unchanged without raising an error.
        IData plugData = requestPluginsConfig();
        String resultCode = plugData.getString("X_RESULTCODE");
        if ("0".equals(resultCode)) {
            IDataset plugList = plugData.getDataset("pluginList");
            if (plugList != null && plugList.size() > 0) {
                for (int i = 0; i < plugList.size(); i++) {
                    // Each row is cast to DataMap; PLUGIN_FILE_ID is read as an int and every
                    // other column as a string for the ten-argument constructor.
                    DataMap plugIn = (DataMap) plugList.get(i);
                    String pluginName = plugIn.getString("PLUGIN_NAME");
                    String pluginDesc = plugIn.getString("PLUGIN_DESC");
                    String resourcePath = plugIn.getString("RESOURCE_PATH");
                    String pluginClass = plugIn.getString("PLUGIN_CLASS");
                    String pluginMethod = plugIn.getString("PLUGIN_METHOD");
                    String resourceVersion = plugIn.getString("RESOURCE_VERSION");
                    String pluginType = plugIn.getString("PLUGIN_TYPE");
                    String pluginStage = plugIn.getString("PLUGIN_STAGE");
                    int pluginFileId = plugIn.getInt("PLUGIN_FILE_ID");
                    String resourceName = plugIn.getString("RESOURCE_NAME");
                    DynamicPlugin dynamicPlugin = new DynamicPlugin(pluginName, pluginDesc, resourcePath, pluginFileId, pluginClass, pluginMethod, resourceVersion, pluginType, pluginStage, resourceName);
                    // Keyed by PLUGIN_NAME, so a later row with the same name replaces an earlier
                    // one.
                    pluginMap.put(pluginName, dynamicPlugin);
                }
            }
        }
    }

    /**
     * <p>1. 目的：获取服务器插件配置信息</p>
     *
     * @return 服务器返回的插件配置
     * @throws Exception
     */
    private static IData requestPluginsConfig() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", PLUGIN_LIST_ACTION);
        String charset = MobileConfig.getInstance().getEncode();
        // The query string is URL-encoded with the configured encoding before the POST, and the
        // JSON reply is wrapped in a DataMap.
        String postData = HttpTool.urlEncode(HttpTool.toQueryString(params), charset);
        String url = getPluginManagerUrl() + "/wlwdata";

        //返回服务器数据
        String json = HttpTool.httpRequest(url, postData, "POST");
        return new DataMap(json);
    }

    public interface IpuPluginListener {
        void onReceive(Object data);
    }

    /**
     * Returns once loading has started; the work runs in the load listener, which may fire later
     * on the main thread after a download. The caller's listener is told only after the plugin
     * call returns without throwing.
     */
    public static void executeDynamicPlugin(final PluginManager pm, String pluginName, final String callback, final JSONArray params, final DynamicPluginLoadManager.LoadPluginListener listener) throws Exception {
        DynamicPluginLoadManager.loadPluginWithAsync(pm.getContext(), pluginName, new DynamicPluginLoadManager.LoadPluginListener() {
            @Override
            public void onComplete(DynamicPlugin dp) throws Exception {
                if (dp.getType().equals(DynPluType.DYNAMIC)) {
                    // The class comes from the plugin's own class loader, and pm.getPlugin then
                    // supplies the handler instance for it.
                    Class<?> clz = dp.getClassLoader().loadClass(dp.getClazz());
                    Object handler = pm.getPlugin(clz);
                    // The context's dlPluginPackage property is set only for the length of the
                    // call and reset to null in finally, even when the invoked method throws.
                    try {
                        // 设置插件dlPluginPackage
                        ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", dp.getDlPluginPackage());
                        // 设置回调函数
                        if (callback != null) {
                            ReflectUtil.invokeMethod(handler, "setCallback", new Object[]{callback}, new Class[]{String.class});
                        }
                        // 执行插件方法
                        Method doActionMethod = pm.getMethod(clz, dp.getMethod());
                        // The entry method receives the whole JSONArray as its single argument.
                        doActionMethod.invoke(handler, params);
                    } catch (Exception ex) {
                        throw ex;
                    } finally {
                        // 清除插件dlPluginPackage
                        ReflectUtil.setProperty(pm.getContext(), "dlPluginPackage", null);
                    }
                } else {
                    // Non-DYNAMIC plugins are looked up in RePlugin by resourceName and installed
                    // through RepluginMgr only when they are absent.
                    if (!RePlugin.isPluginInstalled(dp.getResourceName())) {
                        RepluginMgr.getInstance().loadApk(pm.getContext(), dp);
                    }
                    RepluginMgr.getInstance().executeRepPlugin(pm, dp, callback, params);
                }
                if (listener != null) {
                    listener.onComplete(dp);
                }
            }
        });
    }
}
