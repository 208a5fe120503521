/*
 * Extracts every entry of a zip archive into a destination folder, creating folders as needed and
 * overwriting files already there. Any IOException, whether from a bad archive, a write failure or
 * a rejected entry, is rethrown as IpuMobileException.
 */
package com.ai.ipu.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包工具
 */
public class ZipFileUtil {

    /**
     * 解压压缩包到目录，拒绝目录外的条目；失败抛出IpuMobileException
     *
     * @param zipPath 压缩包路径
     * @param destDir 目标目录
     */
    public static void zipFile(String zipPath, String destDir) {
        try {
            unzip(zipPath, destDir);
        } catch (IOException e) {
            throw new IpuMobileException("解压" + zipPath + "失败", e);
        }
    }

    private static void unzip(String zipPath, String destDir) throws IOException {
        // The canonical form resolves ".." and symbolic links, so the prefix test below compares
        // real locations.
        File dest = new File(destDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName()).getCanonicalFile();
                // The trailing separator stops sibling names from passing: with dest /data/app, an
                // entry that resolves to /data/app2/x fails, as do "../x" and an entry that
                // resolves to dest itself.
                if (!file.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("invalid zip entry:" + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list files without
                // separate directory entries.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }
}
