// Stand-in for RePlugin (com.qihoo360.replugin), not served by any registry: quiet recursive delete.
package com.qihoo360.replugin.utils;

import java.io.File;

public class FileUtils {

    /** 删除文件或目录，失败不抛异常 */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
