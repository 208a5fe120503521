/*
 * Keeps overrides of the request host, request path, resource path and servlet, which are loaded
 * once from the "APP_RECORD" preferences when the class initialises and then cached in static
 * fields. Each setter compares the new value with the matching MobileConfig value. Only when the
 * two differ does it update both the cache and the stored preference and return true. getResUrl
 * builds a URL from the cached host and resource path. clearJsConfig wipes both the preferences
 * and the cache.
 */
package com.ai.ipu.mobile.frame.jsconfig;

import android.text.TextUtils;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

public class JsMobileConfig {
    private static final String JS_REQ_HOST = "js_req_host";
    private static final String JS_REQ_PATH = "js_req_path";
    private static final String JS_RES_PATH = "js_res_path";
    private static final String JS_REQ_SERVLET = "js_res_servlet";

    /**
     * These initialisers run on first access to the class, so SharedPrefUtil must already be
     * usable by then; a missing key gives an empty string.
     */
    private static String js_req_host = SharedPrefUtil.get("APP_RECORD", JS_REQ_HOST, "");
    private static String js_req_path = SharedPrefUtil.get("APP_RECORD", JS_REQ_PATH, "");
    private static String js_res_path = SharedPrefUtil.get("APP_RECORD", JS_RES_PATH, "");
    private static String js_req_servlet = SharedPrefUtil.get("APP_RECORD", JS_REQ_SERVLET, "");

    public static String getJsReqHost() {
        return js_req_host;
    }

    public static boolean setJsReqHost(String js_req_host) {
        String mHost = MobileConfig.getInstance().getRequestHost();
        // A value equal to the configured host is treated as no override: nothing is stored, the
        // previous override stays in place and false is returned.
        if (mHost.equals(js_req_host)) {
            return false;
        }
        // Both the in-memory field and the preference are written, so getters see the value at
        // once and it survives a restart.
        JsMobileConfig.js_req_host = js_req_host;
        SharedPrefUtil.put("APP_RECORD", JS_REQ_HOST, js_req_host);
        return true;
    }

    public static String getJsReqPath() {
        return js_req_path;
    }

    public static boolean setJsReqPath(String js_req_path) {
        String mPath = MobileConfig.getInstance().getRequestPath();
        if (mPath.equals(js_req_path)) {
            return false;
        }
        JsMobileConfig.js_req_path = js_req_path;
        SharedPrefUtil.put("APP_RECORD", JS_REQ_PATH, js_req_path);
        return true;
    }

    public static String getJsResPath() {
        return js_res_path;
    }

    public static boolean setJsResPath(String js_res_path) {
        String mPath = MobileConfig.getInstance().getAppPath();
        if (mPath.equals(js_res_path)) {
            return false;
        }
        JsMobileConfig.js_res_path = js_res_path;
        SharedPrefUtil.put("APP_RECORD", JS_RES_PATH, js_res_path);
        return true;
    }

    public static String getJsReqServlet() {
        return js_req_servlet;
    }

    public static boolean setJsReqServlet(String js_req_servlet) {
        String mPath = MobileConfig.getInstance().getRequestServlet();
        if (mPath.equals(js_req_servlet)) {
            return false;
        }
        JsMobileConfig.js_req_servlet = js_req_servlet;
        SharedPrefUtil.put("APP_RECORD", JS_REQ_SERVLET, js_req_servlet);
        return true;
    }

    public static String getResUrl() {
        // This is a plain join with no separator handling, so host "H" and resource path "/p" give
        // "H/p", and two empty values give "".
        return js_req_host + js_res_path;
    }

    /**
     * 清除Js所有的配置
     *
     * @return 是否有配置被清除
     */
    public static boolean clearJsConfig() {
        // It returns false without touching preferences only when all four cached values are null
        // or empty.
        if (TextUtils.isEmpty(js_req_host) && TextUtils.isEmpty(js_req_path) && TextUtils.isEmpty(js_res_path)
                && TextUtils.isEmpty(js_req_servlet)) {

            return false;
        }
        // The keys are removed rather than set to "", so the next load falls back to the default
        // value.
        SharedPrefUtil.remove("APP_RECORD", JS_REQ_HOST);
        SharedPrefUtil.remove("APP_RECORD", JS_REQ_PATH);
        SharedPrefUtil.remove("APP_RECORD", JS_RES_PATH);
        SharedPrefUtil.remove("APP_RECORD", JS_REQ_SERVLET);
        // 内存中的配置一并清除,不重启时请求即回到配置的地址
        js_req_host = "";
        js_req_path = "";
        js_res_path = "";
        js_req_servlet = "";

        return true;
    }
}
