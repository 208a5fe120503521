/*
 * Builds the app's storage paths: an application folder name from configuration, that folder under
 * the SD card and under assets, and a shared ipu directory on the SD card. The ipu directory is
 * cached after the first call and created on disk whenever it is missing.
 */
package com.ai.ipu.mobile.app;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.io.File;

/**
 * IPU开放的应用信息
 */
public class IpuAppInfo {

	/**
	 * 应用APP的路径<br>
	 * 使用配置路径，如果配置未指定，则使用应用程序名称
	 * 
	 * @return
	 */
	public static String getAppPath() {
		String appName = MobileConfig.getInstance().getAppPath();
		// Only an empty configured value falls back to the app name; a null value is returned as
		// is.
		if ("".equals(appName)) {
			appName = AppInfoUtil.getAppName();
		}
		return appName;
	}

	/**
	 * SDCard上应用APP的路径
	 * 
	 * @return
	 */
	public static String getSdcardAppPath() {
		String appPath = getAppPath();
		return AppInfoUtil.getSdcardPath() + File.separator + appPath;
	}

	public static String getAssetsAppPath() {
		String appName = getAppPath();
		return "assets" + File.separator + appName;
	}

	/**
	 * Built lazily on the first call to getIpuCommonDir and reused afterwards.
	 */
	private static String ipuCommonDir;

	public static String getIpuCommonDir() {
		if (ipuCommonDir == null) {
			ipuCommonDir = FileUtil.connectFilePath(AppInfoUtil.getSdcardPath(), "ipu");
		}

		// Checked on every call, so the directory is recreated if it was deleted after being
		// cached.
		if (!FileUtil.checkDir(ipuCommonDir)) {
			FileUtil.createDir(ipuCommonDir);
		}

		return ipuCommonDir;
	}
}
