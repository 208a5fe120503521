/*
 * Maps data action names from the resource directory's server-data XML to a local class, method
 * and encryption flag. The XML is parsed on the first lookup and the map is then kept for the life
 * of the process. A later change of resource directory does not reload it. Unknown actions give
 * null, or false for isEncrypt.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据动作配置，随资源放在&lt;资源目录&gt;/config/server-data.xml：
 * ACTIONS/ACTION@name,@class,@method(本地业务类)，@encrypt("true"时请求加密)
 */
public class ServerDataConfig {
    private static Map<String, Map<String, String>> actions;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized Map<String, String> getAction(String name) {
        if (actions == null) {
            Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
            List<Map> list = (List<Map>) new MobileXML(ServerConfig.configPath("server-data.xml")).getConfig().get("ACTIONS/ACTION");
            if (list != null) {
                for (Map item : list) {
                    // Names are matched exactly and case-sensitively, and a duplicate name keeps
                    // the later entry.
                    result.put((String) item.get("name"), item);
                }
            }
            actions = result;
        }
        return actions.get(name);
    }

    public static String getActionClass(String action) {
        Map<String, String> config = getAction(action);
        return config == null ? null : config.get("class");
    }

    public static String getActionMethod(String action) {
        Map<String, String> config = getAction(action);
        return config == null ? null : config.get("method");
    }

    public static boolean isEncrypt(String action) {
        Map<String, String> config = getAction(action);
        return config != null && "true".equals(config.get("encrypt"));
    }
}
