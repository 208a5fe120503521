/*
 * Stores a resource version for each current app id, both in an in-memory map and under the
 * "MULTIPLE_APP_RECORD" preferences. Reads check the map first and fall back to preferences, which
 * default to "".
 */
package com.ai.ipu.mobile.frame.multiple;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录ResVersion在多应用模式下的用SharedPreferences持久化，不采用sf(global)
 */
public class MultipleAppRecord {
    private static final String MULTIPLE_APP_RECORD = "MULTIPLE_APP_RECORD";
    /**
     * 记录多应用的资源版本
     */
    private static Map<String, String> resVersions = new HashMap<>();

    /**
     * 设置资源版本
     *
     * @param baseContext
     * @param resVersion
     */
    public static void setResVersion(ContextWrapper baseContext, String resVersion) {
        resVersions.put(MultipleManager.getCurrAppId(), resVersion);
        SharedPrefUtil.put(MULTIPLE_APP_RECORD, MultipleManager.getCurrAppId(), resVersion);
    }

    /**
     * 获取资源版本
     *
     * @param baseContext
     * @return 当前应用的资源版本
     */
    public static String getResVersion(ContextWrapper baseContext) {
        // A null means nothing has been set for this app id in this process, so the persisted
        // value is read; a cached empty string is returned as it is.
        String resVersion = resVersions.get(MultipleManager.getCurrAppId());
        if (resVersion != null) {
            return resVersion;
        }
        return SharedPrefUtil.get(MULTIPLE_APP_RECORD, MultipleManager.getCurrAppId(), "");
    }
}
