/*
 * Downloads an update APK and hands it to the installer. update() either opens the URL in a viewer
 * activity on older OS versions, or queues a DownloadManager request into the app's external
 * Downloads directory and registers a CompleteReceiver. When the completion broadcast carries the
 * id stored in downloadId, the receiver looks up the local URI, strips the file scheme, checks the
 * install-from-unknown-sources permission and calls installAPK. downloadId is shared between
 * update() and the receiver, so enqueue must have set it before the matching broadcast is handled.
 */
package com.ai.ipu.mobile.app;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

/**
 * 采用android系统下载功能下载更新
 * FILE NAME: SimpleUpdate.java
 */
public class SimpleUpdate {

    private Context context;

    private String updateUrl;

    private String tempApkName;

    /**
     * Id returned by DownloadManager.enqueue; it stays 0 until update() queues a request, and the
     * receiver compares broadcast ids against it.
     */
    private long downloadId;

    /**
     * Optional notification title; it is applied only when set before update() is called.
     */
    private String title;

    /**
     * Handles download-complete broadcasts; update() registers it, and it unregisters itself once
     * its own download's broadcast arrives, whether or not a file path was found.
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //判断这个广播是否是已经下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra yields 0, which matches only if downloadId was never set.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Completion broadcasts for other downloads are ignored and leave the receiver
                // registered.
                if (SimpleUpdate.this.downloadId == downloadId) {
                    String filePath = getDownloadPath(downloadId);
                    if (filePath == null) {
                        Toast.makeText(context, "下载异常!!!", Toast.LENGTH_LONG).show();
                        context.unregisterReceiver(this);
                        return;
                    }
                    filePath = filePath.replace("file://", "");
                    checkRequestInstallPermission(filePath);
                    context.unregisterReceiver(this);
                    Toast.makeText(context, "更新安装文件下载完成....", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 更新
     *
     * @param context      上下文
     * @param updateUrl    更新地址
     * @param tempApkName  下载保存的安装文件名（不含扩展名）
     */
    public SimpleUpdate(Context context, String updateUrl, String tempApkName) {
        this.context = context;
        this.updateUrl = updateUrl;
        this.tempApkName = tempApkName;
    }

    /**
     * 自定义更新信息标题
     *
     * @param title 标题
     */
    public void setTitle(String title){
        this.title = title;
    }

    /**
     * 开始更新
     */
    public void update() {

        // At OS version 9 or lower, as AppInfoUtil reports it, no download is managed here; the
        // URL goes to whatever activity handles ACTION_VIEW.
        if (AppInfoUtil.getOsVersionNumber() <= 9) {
            Uri content_url = Uri.parse(updateUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            context.startActivity(intent);
        } else {

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //创建下载任务,updateUrl就是下载链接
            Uri uri = Uri.parse(updateUrl);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            //指定下载网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            // Reads the enabled state of the system download provider package; any of the three
            // disabled states below means the request cannot be queued.
            int downloadState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // 下载管理器被禁用时，打开其设置页面让用户重新启用，然后退出应用
            if (downloadState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || downloadState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || downloadState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                Intent downloadIntent = null;
                try {
                    // Tries the provider's own app details page first; if no activity handles it,
                    // the general application list is opened instead.
                    downloadIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    downloadIntent.setData(Uri.parse("package:com.android.providers.downloads"));
                    context.startActivity(downloadIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    downloadIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(downloadIntent);
                }
                // The app exits after settings are launched, so no download is attempted in this
                // branch.
                MobileOperation.exitApp();
            } else {
                // Without mounted external storage or an external Downloads dir, update() returns
                // silently with nothing queued and no receiver registered.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
                        return;
                    }

                    // The file is saved as tempApkName plus ".apk", e.g. "myapp" becomes myapp.apk
                    // in the app-specific Downloads directory.
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, tempApkName + ".apk");

                    if (title != null) {
                        request.setTitle(title);
                    }

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    // A new receiver is registered on each call that reaches this branch, before
                    // enqueue assigns downloadId.
                    CompleteReceiver mReceive = new CompleteReceiver();
                    //注册广播，监听系统的下载完成事件。
                    context.registerReceiver(mReceive, intentFilter);

                    downloadId = downloadManager.enqueue(request);
                }
            }
        }
    }

    /**
     * Delegates to ApkInstallerKt.installAPK with the given path.
     */
    public static void installAPK(Context context, String apkPath) {
        ApkInstallerKt.installAPK(context, apkPath);
    }

    private void checkRequestInstallPermission(final String apkPath) {
        // From API 26 installing needs the unknown-sources permission; when it is not granted,
        // this package's settings screen is opened first, and installAPK is called in every
        // branch.
        if( Build.VERSION.SDK_INT >= 26 ){
            boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
            if(!installAllowed){
                Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
                installAPK(context, apkPath);
            }else{
                installAPK(context, apkPath);
            }
        } else {
            installAPK(context, apkPath);
        }
    }



    /**
     * Returns the COLUMN_LOCAL_URI of the download with the given id, or null when the query
     * returns no row.
     */
    private String getDownloadPath(long downloadId) {
        String savePath = null;
        //构建查询条件
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        //获取下载管理器
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //执行查询
        Cursor cursor = manager.query(query);
        // The loop keeps the value from the last row read.
        while (cursor.moveToNext()) {
            savePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        }
        cursor.close();
        return savePath;
    }
}
