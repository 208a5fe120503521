/*
 * Resolves a named descriptor from DynamicPluginManager, finds its file under the sdcard app path,
 * and downloads it from the plugin manager server when it is missing. It then loads the APK
 * through DLPluginManager and attaches the resulting package to the descriptor. loadPlugin does
 * all of this synchronously on the calling thread. loadPluginWithAsync hands a missing file to an
 * AsyncTask that shows a progress dialog and reports back through LoadPluginListener.
 * downloadAllPlugins fetches every known plugin on a ten-thread pool and closes its dialog when a
 * latch reaches zero. The async and bulk paths record the version in DynamicPluginVersionManager;
 * loadPlugin does not.
 */
package com.ai.ipu.mobile.dynamic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.plugin.DynPluType;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.mashape.unirest.http.Unirest;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 动态插件加载管理.<br> 先检查本地插件，不存在时从远程下载.
 *
 */
public class DynamicPluginLoadManager {

    /**
     * Called directly on the caller's thread when the file already exists, or from the AsyncTask's
     * onPostExecute on the main thread after a download.
     */
    public interface LoadPluginListener {
        void onComplete(DynamicPlugin dynamicPlugin) throws Exception;
    }

    protected final static String TAG = "DynamicPluLoadMgr";


    /**
     * 加载指定名字的动态插件.<br>
     * <p>
     * Note:同步下载动态插件，适合小文件下载，大文件慎用
     *
     * @param ctx        the ctx
     * @param pluginName 插件名称
     * @return plugin
     * @throws Exception
     */
    public static DynamicPlugin loadPlugin(Context ctx, String pluginName) throws Exception {
        // pluginName must already be registered by DynamicPluginManager.initPluginsConfig; an
        // unknown name gives a null descriptor that the calls below dereference.
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        // When the file is missing, checkPlugin also creates its parent directory, so the download
        // below can write straight into place.
        String pluginPath = checkPlugin(pluginName); //检测本地插件是否已存在
        if (pluginPath == null) {
            String downloadUrl = getDownloadUrl(plugin);
            String pluginLocalPath = getLocalPath(plugin);
            // writeFile closes the stream
            FileUtil.writeFile(UnirestUtil.downloadByPost(downloadUrl, getDownloadParam(plugin)), pluginLocalPath);//远程下载还是异常，直接抛出
            // Recomputes the path now that the downloaded file has been written to the same
            // location.
            pluginPath = checkPlugin(pluginName);
        }
        // Loads the APK whatever the plugin type, whereas the async path loads only DYNAMIC
        // plugins.
        DLPluginPackage dlPlugPackage = DLPluginManager.getInstance(ctx).loadApk(pluginPath);//加载插件到当前apk包中
        plugin.setDlPluginPackage(dlPlugPackage);
        return plugin;
    }

    /**
     * 通过异步方式加载指定名字的插件.<br>
     * <p>
     * Note:本地不存在时先异步下载，下载完成后通过listener回调插件
     *
     * @param ctx        上下文
     * @param pluginName 插件名称
     * @throws Exception
     */
    public static void loadPluginWithAsync(Context ctx, String pluginName, LoadPluginListener listener) throws Exception {
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        String pluginPath = checkPlugin(pluginName);
        if (pluginPath == null) {
            // Returns before the download ends; the listener is called later from onPostExecute.
            downloadPlugin(ctx, plugin, listener);
        } else {
            // Non-DYNAMIC plugins get no DL package here and are passed to the listener as they
            // are.
            if (plugin.getType().equals(DynPluType.DYNAMIC)) {
                DLPluginPackage dlPlugPackage = DLPluginManager.getInstance(ctx).loadApk(pluginPath);//加载插件到当前apk包中
                plugin.setDlPluginPackage(dlPlugPackage);
            }
            // A null listener is accepted on this branch.
            if (listener != null) {
                listener.onComplete(plugin);
            }
        }
    }


    /**
     * 检测插件是否存在，不存在，返回null
     *
     * @param pluginName 插件名称
     * @return plugin path
     */
    public static String checkPlugin(String pluginName) {
        // Returns the full path only when the file exists; otherwise it makes sure the parent
        // directory exists and returns null. The parent is everything before the last
        // Constant.FILE_SEPARATOR, so for .../plugins/x.apk it is .../plugins.
        DynamicPlugin plugin = DynamicPluginManager.getDynamicPlugin(pluginName);
        boolean isExist = true;
        String pluginPath = FileUtil.connectFilePath(IpuAppInfo.getSdcardAppPath(), plugin.getPath());
        File pluginFile = new File(pluginPath);
        if (!pluginFile.exists()) {
            isExist = false;
            String destDir = pluginPath.substring(0, pluginPath.lastIndexOf(Constant.FILE_SEPARATOR));
            //如果文件路径不存在，则先创建文件夹
            if (!FileUtil.checkDir(destDir)) {
                FileUtil.createDir(destDir);
            }
        }
        if (!isExist) {
            return null;
        }
        return pluginPath;
    }

    /**
     * The plugin argument is not used: every plugin comes from the same /wlwdata endpoint and is
     * told apart by the POST parameters.
     */
    public static String getDownloadUrl(DynamicPlugin plugin) {
        return DynamicPluginManager.getPluginManagerUrl() + "/wlwdata";
    }

    /**
     * Builds the POST form: action names the server download handler, and data carries FILE_PATH
     * and PLUGIN_FILE_ID serialized through IData.toString().
     */
    public static Map<String, String> getDownloadParam(DynamicPlugin plugin) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", DynamicPluginManager.PLUGIN_DOWNLOAD_ACTION);

        IData data = new DataMap();
        data.put("FILE_PATH", plugin.getPath());
        data.put("PLUGIN_FILE_ID", plugin.getPluginFileId());

        params.put("data", data.toString());
        return params;
    }

    public static String getLocalPath(DynamicPlugin plugin) {
        String path = plugin.getPath();
        String destPath = FileUtil.connectFilePath(IpuAppInfo.getSdcardAppPath(), path);

        return destPath;
    }

    /**
     * execute passes the download URL and the local path, read back as strings[0] and strings[1];
     * the form parameters are copied into postData up front on the calling thread.
     */
    private static void downloadPlugin(final Context context, final DynamicPlugin plugin, LoadPluginListener listener) {
        final Map<String, String> postData = new HashMap<String, String>();
        postData.putAll(getDownloadParam(plugin));

        new AsyncTask<String, Integer, String>() {

            private ProgressDialog progressDialog;

            // Runs on the main thread before the download, so context must be able to show a
            // dialog.
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中，请稍后...");
                progressDialog.show();
            }

            protected String doInBackground(String... strings) {
                String downloadUrl = strings[0];
                String pluginLocalPath = strings[1];

                InputStream stream = null;
                try {
                    // Unirest timeouts are process-wide: 30*1000 ms is a 30 s connect timeout and
                    // 5000*1000 ms a 5000 s socket timeout, and both also apply to every other
                    // Unirest call.
                    Unirest.setTimeouts(30 * 1000L, 5000 * 1000L);
                    stream = UnirestUtil.downloadByPost(downloadUrl, postData);
                    File file = new File(pluginLocalPath);
                    File parentFile = file.getParentFile();
                    // Creates missing parent directories; a failure is handed to
                    // IpuMobileUtility.error.
                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                        IpuMobileUtility.error("创建下载文件夹失败!");
                    }

                    FileUtil.writeFile(stream, pluginLocalPath);

                    return pluginLocalPath;
                } catch (Exception e) {
                    // Any download or write failure ends here, and doInBackground then returns
                    // null, which onPostExecute treats as a failed download.
                    HintUtil.tip((Activity) context, "保存插件[" + pluginLocalPath + "]异常:" + e.getMessage());
                } finally {
                    // Closed here as well, so the stream is released even when an exception
                    // stopped the write.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w(TAG, e.getMessage(), e);
                        }
                    }
                }
                return null;
            }

            // Gets the local path, or null on failure. DYNAMIC plugins need a path to load, while
            // other types go to the listener even when res is null. The version is recorded only
            // if there was no early return and no exception.
            protected void onPostExecute(String res) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String type = plugin.getType();

                try {
                    if (type.equals(DynPluType.DYNAMIC)) {
                        if (res != null) {
                            DLPluginPackage dlPlugPackage = DLPluginManager.getInstance(context).loadApk(res);//加载插件到当前apk包中
                            plugin.setDlPluginPackage(dlPlugPackage);
                            listener.onComplete(plugin);
                        } else {
                            HintUtil.tip((Activity) context, "动态插件[ " + plugin.getName() + "]下载失败");
                            // This return skips the version record, so a failed download is not
                            // marked as the current version.
                            return;
                        }
                    } else {
                        listener.onComplete(plugin);

                    }
                    DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());

                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    HintUtil.tip((Activity) context, "动态插件[" + res + "]执行异常" + e.getMessage());
                }
            }
        }.execute(getDownloadUrl(plugin), getLocalPath(plugin));
    }


    /**
     * 下载所有的动态插件，采用多线程下载
     *
     * @param ctx
     * @throws InterruptedException
     */
    public static void downloadAllPlugins(final Context ctx) throws InterruptedException {
        // Shows a dialog, queues one download per known plugin, and returns at once; a helper
        // thread waits on the latch and then dismisses the dialog. Example: with 25 plugins at
        // most 10 run at a time, and the dialog closes after the 25th countDown.
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("加载插件中，请稍后...");
        progressDialog.show();

        ExecutorService threadPools = Executors.newFixedThreadPool(10);

        final Map<String, DynamicPlugin> pluginMap = DynamicPluginManager.getAllDynamicPlugins();

        // With no plugins the latch starts at 0, so await returns at once and the dialog closes
        // immediately.
        final CountDownLatch countDownLatch = new CountDownLatch(pluginMap.size());

        for (DynamicPlugin pl : pluginMap.values()) {
            threadPools.execute(new PluginDownloadRunnable(countDownLatch, pl));
        }
        // shutdown lets the queued downloads finish but refuses new tasks, so the pool's threads
        // end when the work is done.
        threadPools.shutdown();

        //后台等待所有线程都下载完成后关闭进度框
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Log.w(TAG, e.getMessage(), e);
                } finally {
                    // In finally, so an interrupted wait still closes the dialog.
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * 动态插件下载任务
     */
    static class PluginDownloadRunnable implements Runnable {

        /**
         * Shared with every other task of the same bulk download; each task counts it down exactly
         * once.
         */
        CountDownLatch countDownLatch;
        DynamicPlugin plugin;

        private PluginDownloadRunnable(CountDownLatch countDownLatch, DynamicPlugin plugin) {
            this.countDownLatch = countDownLatch;
            this.plugin = plugin;
        }

        @Override
        public void run() {
            try {
                String pluginDownloadUrl = getDownloadUrl(plugin);
                String pluginLocalPath = getLocalPath(plugin);
                //同步插件下载
                FileUtil.writeFile(UnirestUtil.downloadByPost(pluginDownloadUrl, getDownloadParam(plugin)), pluginLocalPath);
                //插件下载完成，记录插件本地版本
                DynamicPluginVersionManager.setLocalVersion(plugin.getName(), plugin.getVersion());
            } catch (Exception e) {
                // A failed download or write is handed to IpuMobileUtility.error and skips the
                // version record.
                IpuMobileUtility.error(e);
            } finally {
                // In finally, so a failed download still counts down; without it the latch would
                // never reach zero and the dialog would stay open.
                countDownLatch.countDown();
            }
        }
    }

}
