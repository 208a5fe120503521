/*
 * Measures and clears app cache. getFolderSize walks a file tree recursively and sums file
 * lengths, and formatSize turns the byte total into a two-decimal string with a binary unit.
 * deleteContents empties a directory depth-first but keeps the directory itself.
 */
package com.ai.ipu.mobile.common.appinfo;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存的统计与清理
 */
public class DataCleanManager {

    /**
     * 目录大小,格式如 "0KB"、"1.25MB"
     */
    public static String getCacheSize(File file) {
        return formatSize(getFolderSize(file));
    }

    /**
     * 清除内部缓存目录(/data/data/包名/cache)下的内容
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * A null or missing path counts as 0, and a directory whose listFiles returns null adds
     * nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // A child directory is emptied before its own delete, because File.delete fails on a
            // non-empty directory.
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024.0;
        // Anything below 1024 bytes reports "0KB".
        if (kb < 1) {
            return "0KB";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = kb;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or TB is reached: 1,310,720 bytes is 1280
        // KB, which becomes 1.25 and gives "1.25MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP rounding to two places
        // then gives the digits shown.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
