/*
 * Holds the app's gray-release status and gray request addresses in static fields, seeded from the
 * "APP_RECORD" preferences when the class loads. init writes each change to both memory and those
 * preferences, so the values survive restarts; the query methods read only the in-memory copies.
 */
package com.ai.ipu.mobile.frame.gray;

import android.text.TextUtils;

import com.ai.ipu.mobile.data.SharedPrefUtil;

/**
 * @Description 灰度相关接口
 */
public class GrayManager {

    // 灰度判断字段
    public static final String IS_GRAYUSER = "is_grayUser";

    public static final String GRAY_REQ_HOST = "gray_req_host";

    public static final String GRAY_REQ_PATH = "gray_req_path";

    public static final String GRAY_RES_PATH = "gray_res_path";

    // 灰度用户
    public static final String GRAYUSER_ON = "1";

    // 疑似灰度用户
    public static final String GRAYUSER_SUB_ON = "2";
    // 非灰度用户
    public static final String GRAYUSER_OFF = "0";

    /**
     * Until init runs, a user with no stored status counts as not gray ("0").
     */
    private static String grayUser = SharedPrefUtil.get("APP_RECORD", IS_GRAYUSER, GRAYUSER_OFF);

    private static String gray_req_host = SharedPrefUtil.get("APP_RECORD", GRAY_REQ_HOST, "");
    private static String gray_req_path = SharedPrefUtil.get("APP_RECORD", GRAY_REQ_PATH, "");
    private static String gray_res_path = SharedPrefUtil.get("APP_RECORD", GRAY_RES_PATH, "");


    /**
     * 初始化灰度相关参数，灰度地址仅在灰度用户时保存
     */
    public static void init(String grayStatus, String grayReqHost, String grayReqPath, String grayResPath) {
        grayUser = grayStatus;
        SharedPrefUtil.put("APP_RECORD", IS_GRAYUSER, grayStatus);

        // Addresses change only for status "1"; for example, init("2", "h", "p", "r") sets the
        // status to "2" but keeps any host and paths saved by an earlier "1" call.
        if (GRAYUSER_ON.equals(grayStatus)) {
            gray_req_host = grayReqHost;
            gray_req_path = grayReqPath;
            gray_res_path = grayResPath;

            SharedPrefUtil.put("APP_RECORD", GRAY_REQ_HOST, grayReqHost);
            SharedPrefUtil.put("APP_RECORD", GRAY_REQ_PATH, grayReqPath);
            SharedPrefUtil.put("APP_RECORD", GRAY_RES_PATH, grayResPath);
        }
    }

    /**
     * 是否真正的灰度用户
     */
    public static boolean isGrayUser() {
        return GRAYUSER_ON.equals(grayUser);
    }

    /**
     * 是否灰度用户或疑似灰度用户
     */
    public static boolean isSubGrayUser() {
        return GRAYUSER_ON.equals(grayUser) || GRAYUSER_SUB_ON.equals(grayUser);
    }

    /**
     * 是否可以发送灰度请求
     */
    public static boolean isCanReqGray() {
        // Only host and request path are checked, not the result path; this can be true while the
        // status is not "1" if addresses were saved earlier.
        return !TextUtils.isEmpty(gray_req_host) && !TextUtils.isEmpty(gray_req_path);
    }

    public static String getGrayStatus() {
        return grayUser;
    }

    public static String getGrayReqHost() {
        return gray_req_host;
    }

    public static String getGrarReqPath() {
        return gray_req_path;
    }

    public static String getGrayResPath() {
        return gray_res_path;
    }
}
