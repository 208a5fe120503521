/*
 * Locates native libraries for the running CPU and manages the app's files/libs directory. The
 * per-architecture resource path is fixed at class load from the device's first supported ABI, for
 * example "libs/arm64-v8a/". Asset libraries are copied byte for byte into files/libs under a
 * caller-given relative path.
 */
package com.wade.mobile.util;

import android.content.Context;
import android.os.Build;

import com.ai.ipu.basic.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 按CPU架构管理本地库:资源中的libs/&lt;abi&gt;/只取当前架构,assets中的库原样复制到files/libs/
 */
public class CpuArchitecture {

    /** 资源中本地库的目录 */
    public static String LIBS_PATH = "libs/";
    /** 资源中当前CPU架构的本地库目录 */
    public static String CPU_ARCHITECTURE_PATH = LIBS_PATH + Build.SUPPORTED_ABIS[0] + "/";

    /**
     * 将assets中的库逐字节复制到 files/libs/targetPath
     */
    public static void copyAssetsLib(Context context, String assetName, String targetPath) throws IOException {
        // targetPath is resolved under files/libs, so "a/b.so" lands at files/libs/a/b.so.
        File target = new File(getLibsDir(context), targetPath);
        FileUtil.writeFile(context.getAssets().open(assetName), target.getPath());
    }

    /**
     * 下载到新的本地库目录时调用:准备files/libs/供其加载
     */
    public static void onDownloadLibs(Context context, String resPath) {
        // mkdirs also creates missing parents and does nothing when the directory already exists.
        getLibsDir(context).mkdirs();
    }

    private static File getLibsDir(Context context) {
        return new File(context.getFilesDir(), "libs");
    }
}
