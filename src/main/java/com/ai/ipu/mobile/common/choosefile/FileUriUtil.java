/*
 * Resolves a picked Uri to a local file path. A file Uri gives its path directly. A content Uri is
 * first queried for the MediaStore DATA column, and when that yields no existing file, the content
 * is streamed into a cache copy whose path is returned. Null means no path could be produced.
 */
package com.ai.ipu.mobile.common.choosefile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把文件选择返回的Uri转为本地文件路径
 */
public class FileUriUtil {

    /**
     * file协议直接取路径;content协议先查DATA列,查不到时复制到缓存目录后返回副本路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The projection asks only for DATA, so column 0 holds the file path when the provider
            // has one.
            cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A stored path is accepted only if that file exists on disk; otherwise the method
                // falls through to copying.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // 没有DATA列的提供者,改为复制内容
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query threw, found no row, or gave a null or non-existent path.
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        // A missing last segment, or one containing "..", is replaced by the current time in
        // milliseconds.
        if (name == null || name.contains("..")) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // getName keeps only the final name component, so the copy always lands directly in
        // cache/choosefile; a file already there under that name is overwritten.
        File target = new File(context.getCacheDir(), "choosefile" + File.separator + new File(name).getName());
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider that yields no stream gives null, just as a failure in the copy does.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
