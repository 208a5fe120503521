/*
 * Static state for multi-app mode: a multiple flag, the current sub-app id and a lazily parsed map
 * of sub-app configs from the mobile-multiple XML. The flag and current id are plain setters. The
 * config map is read once on first lookup and kept.
 */
package com.ai.ipu.mobile.frame.multiple;

import com.ai.ipu.mobile.util.xml.MobileXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多应用(子应用)模式管理。子应用配置读取assets/mobile-multiple.xml：
 * APPS/APP@id,@app_path,@request_host,@request_path,@request_servlet,@res_url 及灰度地址@gray_*、@use_gray
 */
public class MultipleManager {
    private static final String XML_FILE_PATH = "assets/mobile-multiple.xml";

    private static boolean multiple;
    private static String currAppId;
    private static Map<String, MultipleAppConfig> appConfigs;

    public static boolean isMultiple() {
        return multiple;
    }

    public static void setMultiple(boolean isMultiple) {
        multiple = isMultiple;
    }

    public static String getCurrAppId() {
        return currAppId;
    }

    public static void setCurrAppId(String appId) {
        currAppId = appId;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized Map<String, MultipleAppConfig> getAppConfigs() {
        // Parsed only once, under the class lock; later changes to the file are not reloaded.
        if (appConfigs == null) {
            appConfigs = new HashMap<String, MultipleAppConfig>();
            List<Map> apps = (List<Map>) new MobileXML(XML_FILE_PATH).getConfig().get("APPS/APP");
            if (apps != null) {
                for (Map app : apps) {
                    // Keyed by the id attribute; a duplicate id keeps the later app.
                    appConfigs.put((String) app.get("id"), new MultipleAppConfig(app));
                }
            }
        }
        return appConfigs;
    }

    /**
     * 子应用配置，未配置的应用为null
     */
    public static MultipleAppConfig getAppConfig(String appId) {
        return getAppConfigs().get(appId);
    }

    /**
     * 当前子应用的资源地址
     */
    public static String getCurrResBaseUrl() {
        MultipleAppConfig config = getAppConfig(currAppId);
        // Returns null when no config matches the current id.
        if (config == null) {
            return null;
        }
        String resUrl = config.getResBaseUrl();
        // An empty res_url falls back to host plus path; e.g. res_url "", host "H", path "/P"
        // gives "H/P".
        return resUrl.length() > 0 ? resUrl : config.getRequestHost() + config.getRequestPath();
    }
}
