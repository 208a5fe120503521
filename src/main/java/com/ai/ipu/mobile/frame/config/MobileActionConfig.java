/*
 * Maps plugin action names to their class, method, optional APK path, single-instance flag and
 * permission list. The mapping is built from the XML on first use and stored in MobileCache, and
 * later lookups read from the cache. Every public getter goes through get, which returns null for
 * an unknown action.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件动作映射，读取assets/mobile-action.xml：ACTIONS/ACTION@name,@class,@method,
 * 可选@localfile(插件APK在assets中的路径)、@singleinstance("true"时插件单例)、@permissions(逗号分隔)。
 * 动作名按大写查找
 */
public class MobileActionConfig {
    private static final String XML_FILE_PATH = "assets/mobile-action.xml";
    private static final String CACHE_ACTION = "IPU_MOBILE_ACTION";
    private static final String ACTION_PATH = "ACTIONS/ACTION";

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, Map<String, String>> getConfigMap() {
        // The cache is built only while this key is absent, so later edits to the XML are not
        // picked up until the cache entry is gone.
        Object caches = MobileCache.getInstance().get(CACHE_ACTION);
        if (caches == null) {
            Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
            List<Map> actions = (List<Map>) new MobileXML(XML_FILE_PATH).getConfig().get(ACTION_PATH);
            if (actions != null) {
                for (Map action : actions) {
                    // Keys are upper-cased here, but get does not upper-case its argument, so a
                    // lookup matches only when the caller passes the upper-case name. A later
                    // duplicate name replaces an earlier one, and an entry without a name
                    // attribute throws NullPointerException.
                    result.put(action.get("name").toString().toUpperCase(), action);
                }
            }
            MobileCache.getInstance().put(CACHE_ACTION, result);
            caches = result;
        }
        return (Map<String, Map<String, String>>) caches;
    }

    private static String get(String action, String attr) {
        Map<String, String> config = getConfigMap().get(action);
        return config == null ? null : config.get(attr);
    }

    public static String getActionClass(String action) {
        return get(action, "class");
    }

    public static String getActionMethod(String action) {
        return get(action, "method");
    }

    public static String getActionLocalFilePath(String action) {
        return get(action, "localfile");
    }

    public static boolean isActionSingleInstance(String action) {
        // Only the exact lowercase "true" counts; "TRUE" or a missing attribute gives false.
        return "true".equals(get(action, "singleinstance"));
    }

    public static String[] getActionPermissions(String action) {
        String permissions = get(action, "permissions");
        // An absent or blank attribute gives null rather than an empty array.
        if (permissions == null || permissions.trim().length() == 0) {
            return null;
        }
        // Spaces around the commas are dropped; e.g. " a , b,c " trims to "a , b,c" and splits to
        // ["a","b","c"].
        return permissions.trim().split("\\s*,\\s*");
    }
}
