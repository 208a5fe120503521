/*
 * Returns the installed package file of the running app, built from the sourceDir path of its
 * ApplicationInfo.
 */
package com.ai.ipu.mobile.app;

import java.io.File;

/**
 * 应用安装包
 */
public class ApkUtil {

    /**
     * 当前应用的安装包文件
     */
    public static File getCurrApk() {
        return new File(ApplicationManager.getApplicationInfo().sourceDir);
    }
}
