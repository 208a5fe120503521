/*
 * Decides where the React Native bundle is loaded from. A copy under the app's sdcard directory
 * wins when that file exists; otherwise the packaged asset path is used. bundlePath is shared
 * static state that callers may set directly or that getJsBundlePath fills lazily. The class also
 * reports the rn_dev_enable setting.
 */
package com.ai.ipu.mobile.rn.config;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.io.File;

/**
 * Rn配置
 */
public class RnConfig {
    public static final String INDEX_ASSET_BUNDLE_PATH = "assets://main.android.jsbundle";
    public static final String INDEX_BUNDLE_PATH = "rn/main.android.jsbundle";
    public static String bundlePath;
    static String indexPath;

    public static void setDefaultBundlePath() {
        String sdcardBundlePath=IpuAppInfo.getSdcardAppPath()+File.separator+INDEX_BUNDLE_PATH;
        File path=new File(sdcardBundlePath);
        // The file is checked only at call time, so a copy that appears later is picked up only on
        // a later call.
        bundlePath=path.exists()?sdcardBundlePath: INDEX_ASSET_BUNDLE_PATH;

    }

    public static String getMainBundlePath() {
        String sdcardBundlePath=IpuAppInfo.getSdcardAppPath()+File.separator+INDEX_BUNDLE_PATH;
        File path=new File(sdcardBundlePath);
        return path.exists()?sdcardBundlePath: INDEX_ASSET_BUNDLE_PATH;
    }

    public static String getJsBundlePath() {
        // Only a null or empty path falls back to the default. A value set earlier, for example by
        // OpenRnView, is returned unchanged.
        if(StringUtil.isEmpty(bundlePath))
        {
            setDefaultBundlePath();
        }
        return bundlePath;
    }

    public static String getIndexPath() {
        return indexPath;
    }

    public static void setIndexPath(String mIndexPath) {
        indexPath = mIndexPath;
    }

    /**
     * 获取当前的版本信息
     *
     * @return 当前始终为 null
     */
    public static String getJsBundleVersion() {
        return null;
    }

    /**
     * 判断RN是否处于开发模式
     *
     * @return 配置项 rn_dev_enable 为 true 时返回 true
     */
    public static boolean isRnDevEnable() {
        String status = MobileConfig.getInstance().getConfigValue("rn_dev_enable");
        // The comparison ignores case, so "TRUE" enables dev mode. A missing key means false.
        return status != null && status.equalsIgnoreCase("true");
    }
}
