/*
 * Copies files out of the app's assets into the file system. copyAssetsDir gives AssetsRecursion
 * an operation that accepts every file and writes each one under its relative path in the
 * destination, and copyAssetsFile copies a single asset. Both use write, which creates missing
 * parent folders and copies in 4 KB chunks.
 */
package com.ai.ipu.mobile.res.assets;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.res.assets.impl.AssetsRecursion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets资源复制
 */
public class AssetsUtil {

    /**
     * 复制assets目录到本地目录
     *
     * @param assetsDir assets中的目录
     * @param destDir   目标目录
     */
    public static void copyAssetsDir(String assetsDir, final String destDir) throws Exception {
        new AssetsRecursion(new IAssetsFileOperation() {
            @Override
            public void fileDo(InputStream stream, String path) throws Exception {
                write(stream, new File(destDir, path));
            }

            @Override
            public boolean fileFliter(String fileName) throws Exception {
                // No filtering: every file in the tree is copied.
                return true;
            }
        }).recursion(assetsDir);
    }

    /**
     * 复制assets中的文件
     *
     * @param assetsFile assets中的文件
     * @param destFile   目标文件
     */
    public static void copyAssetsFile(String assetsFile, String destFile) throws Exception {
        InputStream in = ApplicationManager.getContext().getAssets().open(assetsFile);
        try {
            write(in, new File(destFile));
        } finally {
            // The input is closed here, while write closes only the output it opened.
            in.close();
        }
    }

    private static void write(InputStream in, File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Parent folders are created first so FileOutputStream can open a file in a new
            // directory.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // The output is closed even when reading fails; an existing file at the path is
            // overwritten.
            out.close();
        }
    }
}
