/*
 * Downloads a file from a URL into a local directory when the page asks. The public downloadFile
 * checks the optional relative directory, resolves it through DirectionUtil, raises isLoading and
 * starts an AsyncTask that runs the blocking download and reports "0" or "1" through callback. The
 * private downloadFile takes the file name from the URL, refuses to overwrite an existing file,
 * streams the body to disk and asks the media scanner to index it.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class DownloadFile extends Plugin {

    /**
     * 下载开关
     */
    private volatile boolean isLoading = false;
    /**
     * 默认下载到download/目录下
     */
    String relDirPath = "download";

    public DownloadFile(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * While a download is pending, a second request only toasts and returns with no callback.
     * Argument 0 is the URL. Argument 1, when present and not the text "null", replaces
     * relDirPath, and the field keeps that value for later calls that omit it.
     */
    public void downloadFile(JSONArray json) {

        if (isLoading) {
            toast(context, "正在下载中");
        } else {
            String url = json.optString(0);
            if (!TextUtils.isEmpty(json.optString(1)) && !json.optString(1).equalsIgnoreCase("null")) {
                // A path with a ".." segment is refused with callback "1" before isLoading is set,
                // so later requests are not turned away.
                if (hasParentSegment(json.optString(1))) {
                    toast(context, "下载路径不合法");
                    callback("1");
                    return;
                }
                relDirPath = json.optString(1);
            }

            String localDirPath = DirectionUtil.getInstance(context)
                    .getDirection(relDirPath, true);

            // Raised before the task is queued, so a request arriving while this one is pending is
            // stopped at the check above.
            isLoading = true;
            downloadFileAsync(context, url, localDirPath);
        }
    }

    private void downloadFileAsync(final Activity context, final String downloadUrl,
                                   final String localDirPath) {
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                try {
                    // The flag is set before the task starts and cleared in finally, so it
                    // drops even when the download throws.
                    downloadFile(context, downloadUrl, localDirPath);
                    // Also reached when the target file already existed, because that branch
                    // returns normally; any exception, including an invalid file name, ends in "1"
                    // instead.
                    callback("0");
                } catch (Exception e) {
                    toast(context, "下载异常，保存失败！");
                    callback("1");
                } finally {
                    isLoading = false;
                }
                return true;
            }
        }.execute();
    }

    @SuppressWarnings({"resource"})
    private void downloadFile(Activity context, String urlStr, String localDirPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        File downFileDir = new File(localDirPath);
        if (!downFileDir.exists()) {
            downFileDir.mkdirs();
        }
        // The name is everything after the last slash: for a URL ending in "/docs/a.pdf" it is
        // "a.pdf", while a URL ending in "/" yields an empty name that is rejected below.
        String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        String fullDirFileName = localDirPath + "/" + fileName;
        File downFile = new File(fullDirFileName);
        // 如果文件存在直接提示,并返回
        if (downFile.exists()) {
            toast(context, "文件已存在");
            return;
        } else {
            // Fetch and write errors are logged and rethrown, so the background task reports "1".
            try {
                is = getInByUrlConn(urlStr);
                fos = new FileOutputStream(downFile);
                byte[] buf = new byte[1024];
                for (int len = -1; (len = is.read(buf)) != -1; ) {
                    fos.write(buf, 0, len);
                }
                fos.flush();

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(downFile);
                intent.setData(uri);
                // 发送广播，通知刷新图库的显示
                context.sendBroadcast(intent);

                toast(context, "下载成功,文件已保存到" + fullDirFileName);
            } catch (Exception e) {
                IpuMobileLog.e("DownloadFile", e.getMessage(), e);
                // Removes the partly written file so that a later retry is not stopped by the
                // already-exists check.
                downFile.delete();
                throw new RuntimeException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        IpuMobileLog.e("DownloadFile", e.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        IpuMobileLog.e("DownloadFile", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Splits on forward and back slashes and looks for an exact ".." segment: "a/../b" returns
     * true, while "a..b" returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the connection with default settings and buffers the response body; any IOException
     * from connecting or reading reaches the caller's catch block.
     */
    private InputStream getInByUrlConn(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URLConnection urlConn = url.openConnection();
        return new BufferedInputStream(urlConn.getInputStream());
    }

    /**
     * 显示吐司
     */
    private void toast(final Activity context, final String msg) {
        // Posts to the UI thread because Toast must be shown from a Looper thread, and several of
        // these calls come from the download task.
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
