/*
 * Builds a lookup from permission names to permission values read from an XML asset, and resolves
 * requested names through it. The map is stored in MobileCache under a fixed key, so the XML is
 * read and converted only when that cache entry is absent. The public static methods reach the map
 * through a lazily created singleton and return the requested name unchanged when no value is
 * mapped.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobilePermissionConfig {
    /**
     * 配置XML路径
     */
    private static final String XML_FILE_PATH = "assets/mobile-permission.xml";
    /**
     * 权限配置PATH
     */
    private static final String ACTION_PATH = "PERMISSIONS/PERMISSION";
    /**
     * 权限名称属性
     */
    private static final String ATTR_NAME = "name";
    /**
     * 权限值属性
     */
    private static final String ATTR_PERMISSION = "value";


    private MobilePermissionConfig() {
    }

    private static MobilePermissionConfig config;

    private static MobilePermissionConfig getInstance() {
        if (config == null) {
            synchronized (MobilePermissionConfig.class) {
                if (config == null) {
                    config = new MobilePermissionConfig();
                }
            }
        }
        return config;
    }

    private Map<?, Map> getConfigMap() {
        Map<?, Map> configMap;
        // Whatever object is cached under this key is cast to a map without checking its type.
        Object objCache = MobileCache.getInstance().get("IPU_MOBILE_PERMISSION");
        if (objCache != null) {
            configMap = (Map<?, Map>) objCache;
        } else {
            MobileXML xml = new MobileXML(XML_FILE_PATH);
            // 读取权限配置
            List<Map> pages = (List<Map>) xml.getConfig().get(ACTION_PATH);
            configMap = transPermissions(pages);
            MobileCache.getInstance().put("IPU_MOBILE_PERMISSION", configMap);
        }
        return configMap;
    }

    /**
     * 转换权限配置为名称到值的映射
     */
    private Map transPermissions(List<Map> pages) {
        Map anPages = new HashMap();
        for (Map page : pages) {
            // When two entries share a name, the later entry's value replaces the earlier one.
            anPages.put(page.get(ATTR_NAME), page.get(ATTR_PERMISSION));
        }
        return anPages;
    }

    /**
     * 获取权限名称字符串，如果不存在返回本身
     */
    public static String getPermission(String permission) {
        Object obj = getInstance().getConfigMap().get(permission);
        // A name with no mapping, for example "X", comes back as "X".
        return obj != null ? obj.toString() : permission;
    }

    /**
     * 获取敏感权限
     */
    public static Map<String, String> getDangerousPermission() {
        // The double cast through a raw Map does not check that the keys and values are strings.
        return (Map<String, String>) (Map) getInstance().getConfigMap();
    }

    /**
     * 获取权限名称字符串组，如果不存在返回本身
     */
    public static String[] getPermissions(String[] permissions) {
        String[] strArr = new String[permissions.length];
        Map map = getInstance().getConfigMap();
        for (int i = 0; i < permissions.length; i++) {
            // If the map is null, every slot of the result stays null rather than falling back to
            // the input name.
            if (map != null) {
                Object obj = map.get(permissions[i]);
                strArr[i] = obj != null ? obj.toString() : permissions[i];
            }
        }
        return strArr;
    }

}
