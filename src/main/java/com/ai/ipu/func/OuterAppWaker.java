/*
 * Opens activities of other installed apps and, when an app is missing, downloads its APK with the
 * system DownloadManager and starts the installer. checkOuterAppInfo is the install check shared
 * by both open methods; it calls an optional NoAppHandler and shows a toast when the package is
 * missing. downloadApk enqueues a request and starts a thread that polls its status. That thread
 * posts progress to handler, which drives a progress dialog on the thread that built this object.
 * downloadApk also registers a receiver that installs the file once the download with the stored
 * downloadId completes.
 */
package com.ai.ipu.func;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 跳转第三方APP
 */
public class OuterAppWaker {
    /**
     * Must be an Activity: startActivity, runOnUiThread and receiver registration all go through
     * it.
     */
    private Activity context;
    private DownloadManager downloadMgr;
    private long downloadId;//根据downloadId 来匹配下载，例如正在匹配downloadId=2的任务的下载状态时，当点击id=1任务时，则不进行进度的更改
    private ProgressDialog dialog;
    private final static String TOTAL_SIZE = "totalsize";
    private final static String SOFAR_SIZE = "sofarSize";
    /**
     * Gets progress messages with what 1 from the polling thread; new Handler() binds to the
     * Looper of the thread running the constructor, so the dialog calls run there.
     */
    private Handler handler;
    /**
     * At most one completion receiver is registered at a time; registerDownloadApkReceiver
     * replaces it and onReceive clears it.
     */
    private BroadcastReceiver receiver;

    public OuterAppWaker(Activity ctx) {
        this.context = ctx;
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 1:
                        // The dialog is created on the first progress message, or again after a
                        // completion broadcast has dismissed it.
                        if (dialog == null || !dialog.isShowing()) {
                            createCustomProgress();
                        }
                        //设置进度
                        int sofarSizeProgress = bundle.getInt(SOFAR_SIZE);
                        //设置进度的单位
                        int sofarSizeProgressUnit = 1024 * 1024;
                        // Sizes arrive in bytes and are shown in whole MB by integer division: a
                        // 15,728,640-byte total with 5,000,000 bytes so far gives max 15 and
                        // progress 4, and an unknown total of -1 gives 0.
                        dialog.setMax(bundle.getInt(TOTAL_SIZE) / sofarSizeProgressUnit);
                        dialog.setProgress(sofarSizeProgress / sofarSizeProgressUnit);
                        Log.i("DownloadMgr", "sofarSizeProgress" + sofarSizeProgress);
                        break;
                }
            }
        };
    }

    /**
     * 打开第三方app某页面
     *
     * @param pkgName
     * @param clsName
     */
    public void openOuterApp(String pkgName, String clsName) {
        // A missing package only shows the toast here, since no NoAppHandler is passed.
        if (checkOuterAppInfo(pkgName, null) == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(pkgName, clsName);
        context.startActivity(intent);
    }


    /**
     * 启动第三方APP
     *
     * @param pkgName
     * @param noAppHandler 未安装App 的处理器
     */
    public void openOuterLanuchPage(String pkgName, NoAppHandler noAppHandler) {
        PackageInfo pkgInfo = checkOuterAppInfo(pkgName, noAppHandler);
        if (pkgInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            // Null when the package has no launcher activity, in which case nothing is started.
            Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }

    }

    /**
     * 判断是否安装某App
     *
     * @return
     */
    public PackageInfo checkOuterAppInfo(String pkgName, NoAppHandler noAppHandler) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            //获取包对象信息
            packageInfo = packageManager.getPackageInfo(pkgName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            if (noAppHandler != null) {
                noAppHandler.handleNoApp();
            }
            Toast.makeText(context, "未安装此app", Toast.LENGTH_LONG).show();

        }
        return packageInfo;
    }


    /**
     * Android自带下载器下载APK 并打开。
     * 传进来的filepath 可空
     *
     * @param apkPath  必须参数
     * @param filePath
     */
    public void downloadApk(String apkPath, String filePath) {

        if (downloadMgr == null) {
            downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkPath));
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The text after the last slash names both the notification and the saved file, e.g.
        // ".../demo.apk" gives "demo.apk".
        String filen = apkPath.substring(apkPath.lastIndexOf("/") + 1);
        //设置顶部通知栏的标题
        request.setTitle(filen);
        String pagePath = null;
        String PKGNAME = "com.android.providers.downloads";
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 判断是否开启了系统的下载管理 模块
        int state = context.getPackageManager().getApplicationEnabledSetting(PKGNAME);
        // If the system download provider is disabled, the user is sent to its app details page,
        // or to the app list with a toast if that page can't open, and nothing is enqueued.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            // 提示用户开启系统下载管理模块
            try {                    // 打开应用信息界面
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:com.android.providers.downloads");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有找到下载管理模块
                Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                context.startActivity(intent);
                Toast.makeText(context, "未找到下载管理器",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Destination order: filePath/name after creating filePath, else the app's external
            // Downloads directory when storage is mounted, else the root of external storage.
            if (filePath == null || filePath.isEmpty()) {
                String state1 = Environment.getExternalStorageState();
                if (state1.equals(Environment.MEDIA_MOUNTED)) {
                    File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (file != null) {
                        pagePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + filen;
                    }
                }

            } else {
                pagePath = filePath + "/" + filen;
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            if (pagePath == null) {
                pagePath = Environment.getExternalStorageDirectory().toString() + "/" + filen;
            }
            final File apkFile = new File(pagePath);
            request.setDestinationUri(Uri.fromFile(apkFile));

            //每次发送请求时，当有多个apk正在下载时，则会返回不同的downloadId，表示正在下载列表里面的不同任务
            downloadId = downloadMgr.enqueue(request);
            //循环查询下载状态

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor cursor = null;
                    boolean downloading = true;
                    Bundle b = new Bundle();
                    //检测总大小和下载大小，设置进度
                    while (downloading) {
                        cursor = downloadMgr.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(statusColumn);
                            Log.i("columnstatus", status + "");
                            switch (status) {
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    break;
                                // Progress is not drawn here but sent to handler, since this is a
                                // background thread.
                                case DownloadManager.STATUS_RUNNING:
                                    int totalcolumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                    int totalSize = cursor.getInt(totalcolumn);
                                    int downloadcolumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                    int downloadIndex = cursor.getInt(downloadcolumn);
                                    Log.i("DownloadMgr", ";downloadsize" + downloadIndex);
                                    Message msg = new Message();
                                    b = new Bundle();
                                    b.putInt(TOTAL_SIZE, totalSize);
                                    b.putInt(SOFAR_SIZE, downloadIndex);
                                    msg.what = 1;
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                    break;

                                case DownloadManager.STATUS_SUCCESSFUL:
                                    downloading = false;
                                    // Toasts need the UI thread, so they are posted with
                                    // runOnUiThread from this worker.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    downloading = false;
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    break;

                            }
                        } else {
                            // No row means the download was removed or never existed, which ends
                            // the loop.
                            downloading = false;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
            }).start();
            //注册下载完成广播及具体处理逻辑
            registerDownloadApkReceiver(apkFile);
        }
    }

    /**
     * 判断是否正在下载
     *
     * @return
     */
    private boolean isDownloading(String apkPath, DownloadManager downloadMgr, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadMgr.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if (uriString.equals(apkPath)) {
            } else {
                return false;
            }
            return true;

        }
        return false;
    }

    //下载时的进度条
    private void createCustomProgress() {

        dialog = new ProgressDialog(context);
        dialog.setTitle("下载提示");
        dialog.setMessage("文件下载中，请稍后...");
        dialog.setIndeterminate(false);
        // %1d is the progress and %2d the max, so the dialog shows e.g. "4 M/15 M".
        dialog.setProgressNumberFormat("%1d M/%2d M");
        //设置ProgressDialog 进度条的样式
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 按系统版本安装APK
     */
    public void installApk(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        //安装应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            installApkAfterL(apkFile);
        } else {
            installApkBeforeL(apkFile);
        }
    }

    /**
     * Before API 24, the file URI is passed directly with the APK MIME type.
     */
    private void installApkBeforeL(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        //安装应用
        final String type = "application/vnd.android.package-archive";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), type);
        context.startActivity(intent);
    }

    private void installApkAfterL(File apkFile) {
        if (!apkFile.exists()) {
            return;
        }
        //安装应用
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is this app's package name, so a FileProvider must be declared under that
        // exact authority or getUriForFile throws IllegalArgumentException; the read grant lets
        // the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), apkFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    // 自行安装
    // 注册receiver下载
    private void registerDownloadApkReceiver(final File apkFile) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Removing the previous receiver keeps a single registration, so an older download's
        // completion no longer triggers its install.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any completion closes the dialog, but only the broadcast whose id equals
                // downloadId unregisters the receiver and installs apkFile.
                if (dialog != null) {
                    dialog.dismiss();
                }
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == completeDownloadId) {
                    OuterAppWaker.this.context.unregisterReceiver(this);
                    receiver = null;
                    installApk(apkFile);
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    /**
     * Callback run by checkOuterAppInfo when the package is not found.
     */
    interface NoAppHandler {
        public void handleNoApp();
    }

    interface CustomProgressShow {
        public void showCustomProgress();
    }

    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... urls) {
            return null;
        }
    }
}
