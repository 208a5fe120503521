/*
 * Fetches images through GlideUtil's disk cache and returns local file URIs to the page; it also
 * clears that cache and copies cached images into a gallery directory. The single-URL, clear and
 * save calls each run in an AsyncTask and answer through callback. The batch call instead submits
 * one task per URL to a shared static pool of five threads and reports each result as an
 * 'ipuImgDownload' JavaScript event. Pending callback names are kept in a first-in-first-out list
 * through the setCallback and getCallback overrides.
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.utils.GlideUtil;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ImageCache extends Plugin {
    private static final int THREAD_POOL_SIZE = 5;
    private LinkedList<String> callbacks = new LinkedList<>();
    private static ExecutorService threadPool;

    public ImageCache(IIpuMobile ipumobile) {
        super(ipumobile);

    }

    /**
     * Creates the pool lazily with double-checked locking; because the field is static, every
     * ImageCache instance shares the same pool.
     */
    private static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ImageCache.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
        return threadPool;
    }

    @Override
    public void setCallback(String callback) {
        // Queues each callback name instead of keeping one slot, so answers from overlapping
        // AsyncTask calls go to their own requests in arrival order.
        callbacks.add(callback);
    }

    @Override
    protected String getCallback() {
        // Takes the oldest queued name and returns "" rather than null when the queue is empty.
        // For example, with A then B queued, the first call gives A, the second B and the third
        // "".
        String callback = callbacks.poll();
        return callback == null ? "" : callback;
    }

    public void setImageWithURLs(JSONArray st) throws Exception {
        JSONArray paths = st.getJSONArray(0);
        boolean cleanCache = st.optBoolean(1);
        // 结果以事件返回,取出本次排队的回调名,以免后续回调错位
        callbacks.pollLast();
        // Each URL becomes its own pool task, so events can arrive in any order; each event
        // carries its url so that the page can match the results.
        for (int i = 0; i < paths.length(); i++) {
            String path = paths.getString(i);
            setImageWithURLs(path, cleanCache);
        }
    }

    private void setImageWithURLs(final String url, final boolean cleanCache) {
        Runnable task = new Runnable() {
            @SuppressWarnings("all")
            @Override
            public void run() {
                try {
                    File f = GlideUtil.getFile(context, url);
                    if (cleanCache) {
                        f.delete();
                        f = GlideUtil.getFile(context, url);
                    }
                    DataMap msg = new DataMap();
                    msg.put("url", url);
                    msg.put("path", Uri.fromFile(f).toString());
                    sendCallbackMsg(msg.toString());
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    // A failed URL still produces an event, with an empty path, so the page learns
                    // of the failure.
                    DataMap msg = new DataMap();
                    msg.put("url", url);
                    msg.put("path", "");
                    sendCallbackMsg(msg.toString());
                }
            }
        };
        getThreadPool().execute(task);
    }


    private void sendCallbackMsg(String msg) {
        // The message sits inside a single-quoted JavaScript string literal. Newlines and
        // apostrophes are therefore replaced by percent codes, and the text is passed through
        // EscapeUnescape.escape; the page side runs unescape on it before triggerEvent.
        String trigEventJs = "(function(msg){IpuMobile.triggerEvent('ipuImgDownload',unescape(msg));})('"
                + EscapeUnescape.escape(msg.replaceAll("\n", "%0a").replaceAll("'", "%27")) + "')";
        Log.d(TAG, trigEventJs);
        executeJs(trigEventJs);
    }

    public void setImageWithURL(JSONArray st) throws Exception {
        setImageWithURL(st.getString(0), st.optBoolean(1));
    }

    /**
     * Unlike the batch call, the result comes back through callback on the UI thread: the file URI
     * on success, or null when GlideUtil fails.
     */
    public void setImageWithURL(final String url, final boolean cleanCache) throws Exception {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                File f = null;
                String path = null;
                try {
                    f = GlideUtil.getFile(context, url);
                    if (cleanCache) {
                        f.delete();
                        f = GlideUtil.getFile(context, url);
                    }
                    path = Uri.fromFile(f).toString();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                return path;
            }

            @Override
            protected void onPostExecute(String result) {
                callback(result);
            }
        }.execute();
    }

    public void clearImageCache(JSONArray st) throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GlideUtil.clearCache(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Answers with null once the cache clear has finished in the background.
                callback(null);
            }
        }.execute();
    }

    /**
     * 保存图片到相册功能。
     * @param st JSONArray 包含两个值, 第一个值是String,为图片的路径. 第二个值是int,值为1,
     *           如果值为1则保存到PicTrues目录,其他情况保存到ipu目录
     */
    public void saveImageToAlbum(JSONArray st) throws Exception {
        final String url = st.getString(0);
        // Defaults to 0, so a missing second argument saves to the app's image directory.
        final int savePublic = st.optInt(1, 0);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = null;
                try {
                    // file stays null when this fails; FileInputStream then throws
                    // NullPointerException inside copyFileToSdcrad, which is caught there and ends
                    // in result "1".
                    file = GlideUtil.getFile(context, url);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                String suffix = getSuffix(url);
                return copyFileToSdcrad(file, suffix, savePublic);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                String resultStr = result ? "0" : "1";
                callback(resultStr);
            }
        }.execute();
    }

    /**
     * Falls back to "jpg" when FileUtil finds no extension in the URL.
     */
    protected String getSuffix(String path) {
        String suffix = FileUtil.getFileExtension(path);
        if (suffix == null || suffix.isEmpty()) {
            suffix = "jpg";
        }
        return suffix;
    }

    private boolean copyFileToSdcrad(File file, String suffix, int isPublicPic) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            String destDir;
            if (1 == isPublicPic) {
                //保存到公开的PICTURES目录下
                destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            } else {
                //保存到ipu下
                DirectionUtil direction = DirectionUtil.getInstance(context);
                destDir = direction.getImageDirection(true);
            }

            File destDirFile = new File(destDir);
            if (!destDirFile.exists()) {
                boolean isMkdir = destDirFile.mkdirs();
                // If the directory cannot be created the copy stops with false; the finally block
                // still closes the input stream.
                if (!isMkdir) {
                    return false;
                }
            }
            String fileName = generateFileName(suffix);
            String filePath = FileUtil.connectFilePath(destDir, fileName);

            FileUtil.writeFile(fis, filePath);
            notifyMediaScanner(filePath);
            return true;
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void notifyMediaScanner(String desfilepath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(desfilepath)));
        context.sendBroadcast(intent);
    }

    private String generateFileName(String suffix) {
        // The name is the current local time as yyyyMMdd followed by kkmmss, where kk is the hour
        // from 01 to 24, then "." and the suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
        return sdf.format(new Date()) + "." + suffix;
    }
}
