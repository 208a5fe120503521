/*
 * Turns paths relative to the application's sdcard folder from IpuAppInfo into absolute paths and
 * can create folders along the way. getDirection creates the parent folder of a file path, while
 * the image and audio helpers create the named folder itself.
 */
package com.ai.ipu.mobile.util;

import android.content.Context;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;

import java.io.File;

/**
 * 应用在sdcard上的存放目录
 */
public class DirectionUtil {
    private static DirectionUtil instance;

    private final Context context;

    private DirectionUtil(Context context) {
        this.context = context;
    }

    public static synchronized DirectionUtil getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is kept, as its application context; later arguments
            // are ignored, and null is accepted.
            instance = new DirectionUtil(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 应用目录下的相对路径转为绝对路径
     *
     * @param relPath 相对路径
     * @param mkdirs  是否创建其所在目录
     */
    public String getDirection(String relPath, boolean mkdirs) {
        String path = FileUtil.connectFilePath(IpuAppInfo.getSdcardAppPath(), relPath);
        if (mkdirs) {
            // Only the parent is made because relPath names a file: for "image/a.png" the image
            // folder under the app path is created.
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return path;
    }

    private String getDir(String name, boolean mkdirs) {
        String path = FileUtil.connectFilePath(IpuAppInfo.getSdcardAppPath(), name);
        if (mkdirs) {
            new File(path).mkdirs();
        }
        return path;
    }

    public String getImageDirection(boolean mkdirs) {
        return getDir("image", mkdirs);
    }

    public String getAudioDirection(boolean mkdirs) {
        return getDir("audio", mkdirs);
    }
}
