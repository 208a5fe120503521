/*
 * Read-only view over one sub-app's attribute map, held as passed in. Every string getter returns
 * "" instead of null, so callers can test length directly.
 */
package com.ai.ipu.mobile.frame.multiple;

import java.util.Map;

/**
 * 子应用配置(assets/mobile-multiple.xml中的一个APPS/APP)
 */
public class MultipleAppConfig {
    private final Map<String, String> attrs;

    public MultipleAppConfig(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    private String get(String key) {
        String value = attrs.get(key);
        // "" for a missing key lets callers such as getCurrResBaseUrl use length() without a null
        // check.
        return value == null ? "" : value;
    }

    public String getAppId() {
        return get("id");
    }

    public String getAppPath() {
        return get("app_path");
    }

    public String getRequestHost() {
        return get("request_host");
    }

    public String getRequestPath() {
        return get("request_path");
    }

    public String getRequestServlet() {
        return get("request_servlet");
    }

    public String getResBaseUrl() {
        return get("res_url");
    }

    public String getGrayRequestHost() {
        return get("gray_request_host");
    }

    public String getGrayRequestPath() {
        return get("gray_request_path");
    }

    public String getGrayResBaseUrl() {
        return get("gray_res_url");
    }

    public boolean isUseGray() {
        // Reads the raw attribute and counts only the exact string "true".
        return "true".equals(attrs.get("use_gray"));
    }
}
