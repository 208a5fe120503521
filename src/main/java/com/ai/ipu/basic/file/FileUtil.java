/*
 * Static file helpers built on java.io. getFile creates a missing file and its parent folders, and
 * every writeFile overload opens its target through it, so writes never fail only because a folder
 * is missing. copyFile passes a FileInputStream to the stream-based writeFile, and deleteFile
 * removes a directory tree depth-first. connectFilePath and getFileExtension only work on path
 * strings.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.util.IpuBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 取得文件,不存在时创建其目录与文件
     */
    public static File getFile(String path) throws IOException {
        // getParentFile() is null for a bare name such as "a.txt", so the guard skips mkdirs and
        // the file is created in the working directory.
        File file = new File(path);
        if (!file.exists()) {
            if (file.getParentFile() != null) {
                // The mkdirs result is not checked; if the folder still cannot be made,
                // createNewFile throws an IOException.
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    /**
     * 以UTF-8写入文本,覆盖原内容
     */
    public static void writeFile(String text, String path) throws IOException {
        writeFile(text, path, false);
    }

    public static void writeFile(String text, String path, boolean append) throws IOException {
        // append true keeps the existing bytes and writes after them; false replaces the file's
        // content.
        OutputStream out = new FileOutputStream(getFile(path), append);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 将流写入文件,写完关闭流
     */
    public static void writeFile(InputStream in, String path) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(getFile(path));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The output is closed before the input; both are closed on success and on a failed
            // read or write.
            out.close();
            in.close();
        }
    }

    /**
     * 拼接路径,中间只保留一个分隔符
     */
    public static String connectFilePath(String dir, String name) {
        // Strips one separator from each side before joining. Example: dir "a/" and name "/b.txt"
        // become "a" + File.separator + "b.txt".
        if (dir.endsWith("/") || dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        if (name.startsWith("/") || name.startsWith(File.separator)) {
            name = name.substring(1);
        }
        return dir + File.separator + name;
    }

    /**
     * 目录是否存在
     */
    public static boolean checkDir(String path) {
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    public static boolean createDir(String path) {
        // Returns false when the directory already exists, not only when creating it fails.
        return new File(path).mkdirs();
    }

    public static void copyFile(String src, String dest) {
        try {
            // writeFile closes the new FileInputStream. A missing source raises
            // FileNotFoundException, an IOException, so it is also wrapped here.
            writeFile(new FileInputStream(src), dest);
        } catch (IOException e) {
            throw new IpuBaseException("复制文件失败:" + src, e);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable directory. Children are deleted
        // first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The children's results are ignored, so the return value reports only this file or
        // directory.
        return file.delete();
    }

    /**
     * 扩展名(不含点),没有时返回空串
     */
    public static String getFileExtension(String path) {
        // Only the last path element is searched, so a dot in a folder name is ignored. Examples:
        // "x.y/readme" gives "", "a.tar.gz" gives "gz", and ".bashrc" gives "bashrc".
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }
}
