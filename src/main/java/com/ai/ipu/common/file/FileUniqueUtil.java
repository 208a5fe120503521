/*
 * Computes MD5 hex digests of file contents. The filename overload resolves to a File, and the
 * File overload opens a stream that the stream overload reads fully into memory before hashing.
 */
package com.ai.ipu.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.poi.util.IOUtils;

/**
 *
 * 支持文件的唯一性校验，Md5等散列算法。
 */
public class FileUniqueUtil {

    /**
     * 对输入流进行散列计算，不关闭输入流。
     * @InputParam inputStream
     * @Description: Md5散列算法
     */
    public static String md5HexDigest(FileInputStream inputStream) throws IOException {
        // The whole remaining stream is buffered into one byte array, so memory use grows with
        // file size; an empty file yields the digest of zero bytes.
        byte[] bytes = IOUtils.toByteArray(inputStream);
        return DigestUtils.md5Hex(bytes);
    }

    /**
     * 对文件进行散列计算。
     * @InputParam file
     * @Description: Md5散列算法
     */
    public static String md5HexDigest(File file) throws IOException{
        // Starting at null lets the finally block skip the close when the constructor throws.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return md5HexDigest(inputStream);
        } finally {
            if(inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * 对文件进行散列计算。
     * @InputParam fileName
     * @Description: Md5散列算法
     */
    public static String md5HexDigest(String filename) throws IOException {
        File file = new File(filename);
        // A missing path returns null instead of throwing, but a path that exists and cannot be
        // opened still throws IOException.
        if(!file.exists()) {
            return null;
        } else {
            return md5HexDigest(file);
        }
    }

    /**
     * TODO 比较两个文件
     */
    public static boolean equalFile(File file1, File file2){

        return false;
    }

}
