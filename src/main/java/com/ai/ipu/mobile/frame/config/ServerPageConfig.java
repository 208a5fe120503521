/*
 * Maps page names to a template path and an optional data action, read from the resource
 * directory's server-page XML. getInstance always re-reads the file and replaces the shared
 * instance. The static lookups load it only if nothing has been loaded yet, so callers re-read by
 * calling getInstance after resources change.
 */
package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面配置，随资源放在&lt;资源目录&gt;/config/server-page.xml：PAGES/PAGE@name,@template(模板相对路径),@data(数据动作，可选)
 */
public class ServerPageConfig {
    private static ServerPageConfig config;

    private final Map<String, Map<String, String>> pages = new HashMap<String, Map<String, String>>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ServerPageConfig() {
        List<Map> list = (List<Map>) new MobileXML(ServerConfig.configPath("server-page.xml")).getConfig().get("PAGES/PAGE");
        if (list != null) {
            for (Map item : list) {
                pages.put((String) item.get("name"), item);
            }
        }
    }

    /**
     * 读取(资源更新后重新读取)页面配置
     */
    public static synchronized ServerPageConfig getInstance() {
        // Unlike the lookups, this always parses again, so it must be called to pick up an updated
        // file.
        config = new ServerPageConfig();
        return config;
    }

    /**
     * Holds the same class lock as getInstance, so a lookup never sees the instance while it is
     * being replaced.
     */
    private static synchronized Map<String, String> getPage(String name) {
        if (config == null) {
            getInstance();
        }
        return config.pages.get(name);
    }

    public static String getTemplate(String name) {
        Map<String, String> page = getPage(name);
        return page == null ? null : page.get("template");
    }

    public static String getData(String name) {
        Map<String, String> page = getPage(name);
        return page == null ? null : page.get("data");
    }
}
