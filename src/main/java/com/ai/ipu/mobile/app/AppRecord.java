/*
 * Keeps first-start flags and the resource version in the APP_RECORD preference store through
 * SharedPrefUtil, storing the flags as the strings "true" and "false".
 */
package com.ai.ipu.mobile.app;

import com.ai.ipu.mobile.data.SharedPrefUtil;

/**
 * 应用记录(APP_RECORD)：是否首次启动、资源版本
 */
public class AppRecord {
    private static final String APP_RECORD = "APP_RECORD";
    private static final String IS_FIRST = "IS_FIRST";
    private static final String RESOURCE_VERSION = "RESOURCE_VERSION";

    /**
     * 是否首次启动(资源尚未从assets复制)
     */
    public static boolean isFirst() {
        // Any stored value other than exactly "false" counts as a first start, including the
        // missing-key default "true"; once dirtyFirst writes "false", this always returns false.
        return !"false".equals(SharedPrefUtil.get(APP_RECORD, IS_FIRST, "true"));
    }

    public static void dirtyFirst() {
        SharedPrefUtil.put(APP_RECORD, IS_FIRST, "false");
    }

    /**
     * 子应用是否首次启动
     */
    public static boolean isFirst(String appId) {
        // Each sub-app has its own key, so appId "a1" uses IS_FIRST_a1.
        return !"false".equals(SharedPrefUtil.get(APP_RECORD, IS_FIRST + "_" + appId, "true"));
    }

    public static void dirtyFirst(String appId) {
        SharedPrefUtil.put(APP_RECORD, IS_FIRST + "_" + appId, "false");
    }

    public static String getResourceVersion() {
        // Returns an empty string when no version has been saved yet.
        return SharedPrefUtil.get(APP_RECORD, RESOURCE_VERSION, "");
    }

    public static void setResourceVersion(String version) {
        SharedPrefUtil.put(APP_RECORD, RESOURCE_VERSION, version);
    }
}
