/*
 * Opens an activity of another installed app named by a NativeMenu, or, when that package is
 * missing, downloads its APK through the system DownloadManager and installs it once the download
 * finishes. downloadApk enqueues the request and stores its id in downloadId, then starts a
 * polling thread and registers a completion receiver that both use that id. The polling thread
 * sends byte counts to the Handler, which creates and updates the progress dialog on the
 * constructing thread. The receiver dismisses that dialog and calls installApk, which picks an
 * install path by API level.
 */
package com.ai.ipu.mobile.dynamic.app;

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

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.ApkInstallerKt;
import com.ai.ipu.mobile.ui.HintUtil;

import java.io.File;

public class OuterAppLoader {
    /**
     * Passed to startActivityForResult so the calling activity's onActivityResult can recognise
     * results coming back from the other app.
     */
    public static final int REQUEST_CODE_OUTAPP = 101;
    private Activity context;
    private DownloadManager downloadMgr;
    private BroadcastReceiver receiver;
    /**
     * Id of the most recently enqueued download; each downloadApk call overwrites it, and the
     * receiver installs only when a completion broadcast carries this id.
     */
    private long downloadId;
    /**
     * Built in the constructor with no Looper argument, so it binds to the constructing thread's
     * Looper; the constructor must run on a thread with a Looper, normally the UI thread, for
     * dialog updates to be legal.
     */
    private Handler handler;
    /**
     * Created lazily by the first progress message and dismissed by the completion receiver.
     */
    private ProgressDialog dialog;

    private static final String TOTAL_SIZE = "totalsize";

    private static final String SOFAR_SIZE = "sofarSize";

    private static String authority;

    public OuterAppLoader(Activity activity) {
        context = activity;

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();

                // Message code 1 carries total and downloaded byte counts, shown in whole
                // megabytes by integer division: 15,728,640 total and 5,000,000 done give max 15
                // and progress 4, and a file under 1 MB shows 0 of 0.
                if (msg.what == 1) {
                    // Recreating when the dialog is not showing lets a later download get a fresh
                    // dialog after an earlier one was dismissed.
                    if (dialog == null || !dialog.isShowing()) {
                        createCustomProgress();
                    }
                    int sofarSize = bundle.getInt(SOFAR_SIZE);
                    //更新进度条
                    dialog.setMax(bundle.getInt(TOTAL_SIZE) / (1024 * 1024));
                    dialog.setProgress(sofarSize / (1024 * 1024));
                    Log.i("DownloadMgr", "sofarSizeProgress" + sofarSize);
                }
            }
        };
    }

    /**
     * When the package is missing, checkOuterAppInfo starts the download and returns null, so
     * nothing is launched until a later call finds the app installed. Otherwise an explicit intent
     * targets the menu's package and activity, and the result returns with REQUEST_CODE_OUTAPP.
     */
    public void openOuterAppForResult(final NativeMenu menu) {
        final String packageName = menu.getPkgName();
        final String targetActivity = menu.getTargetActivity();
        final String dyParam = menu.getDyParam();

        // 检查此app存不存在 如果不存在从网上下载,下载期间不打开
        PackageInfo info = checkOuterAppInfo(packageName, new NoAppHandler() {
            @Override
            public void handleNoApp() {
                // 开启线程 去网上找此apk然后下载
                downloadApk(menu.getDownloadUrl(), menu.getApkPath());
            }
        });
        if (info == null) {
            return;
        }
        // 开启背页面的app
        Intent intent = new Intent();
        intent.setClassName(packageName, targetActivity);
        if (!StringUtil.isEmpty(dyParam)) {
            intent.putExtra("EXTRA_PARAMS", dyParam);
        }
        context.startActivityForResult(intent, REQUEST_CODE_OUTAPP);
    }

    /**
     * Same as openOuterAppForResult, but the activity is started without expecting a result.
     */
    public void openOuterApp(final NativeMenu menu) {
        final String packageName = menu.getPkgName();
        final String targetActivity = menu.getTargetActivity();
        final String dyParam = menu.getDyParam();

        // 检查此app存不存在 如果不存在从网上下载,下载期间不打开
        PackageInfo info = checkOuterAppInfo(packageName, new NoAppHandler() {
            @Override
            public void handleNoApp() {
                // 开启线程 去网上找此apk然后下载
                downloadApk(menu.getDownloadUrl(), menu.getApkPath());
            }
        });
        if (info == null) {
            return;
        }
        // 开启背页面的app
        Intent intent = new Intent();
        intent.setClassName(packageName, targetActivity);
        if (!StringUtil.isEmpty(dyParam)) {
            intent.putExtra("EXTRA_PARAMS", dyParam);
        }
        context.startActivity(intent);
    }


    /**
     * Starts the package's default launch activity; what happens when the package is absent is
     * left to noAppHandler, and nothing starts if the package declares no launch intent.
     */
    public void openOuterLanuchPage(String packageName,
            NoAppHandler noAppHandler) {
        PackageInfo info = checkOuterAppInfo(packageName, noAppHandler);
        if (info != null) {
            Intent resolveIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (resolveIntent != null) {
                context.startActivity(resolveIntent);
            }
        }
    }

    /**
     * Returns the package info with its activities, or null when the package is not installed; in
     * that case noAppHandler, which may be null, runs before the toast is shown.
     */
    public PackageInfo checkOuterAppInfo(String packageName,
            NoAppHandler noAppHandler) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // 根据apk名称 下载apk，提示没有安装
            if (noAppHandler != null) {
                noAppHandler.handleNoApp();
            }
            Toast.makeText(context, "未安装此app", Toast.LENGTH_LONG).show();
        }
        return info;
    }

    public void downloadApk(String url, String apkPath) {
        if (downloadMgr == null) {
            downloadMgr = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Request req = new DownloadManager.Request(
                Uri.parse(url));
        // 在通知栏中显示
        req.setVisibleInDownloadsUi(true);
        req.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 通知栏标题
        int firstIndex = url.lastIndexOf("/");
        String dsc = url.substring(firstIndex + 1);
        req.setTitle(dsc);

        // 设置可用的网络类型
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);

        // If the system downloads provider is disabled, the request cannot be served, so the user
        // is sent to that provider's settings instead and nothing is enqueued.
        int state = context.getPackageManager().getApplicationEnabledSetting(
                "com.android.providers.downloads");
        if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
            // 如果下载服务被禁用，跳转到应用详情页面
            try {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:com.android.providers.downloads");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fallback when the app-details screen cannot be resolved: open the general
                // application list instead.
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
                Toast.makeText(context, "未找到下载管理器", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no path given, the default is the app's external Downloads directory plus the
            // URL file name; if storage is not mounted, apkPath stays empty and the check below
            // stops the download.
            if (StringUtil.isEmpty(apkPath)) {
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)
                        && context
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        != null) {
                    apkPath = context.getExternalFilesDir(
                            Environment.DIRECTORY_DOWNLOADS).toString()
                            + "/"
                            + dsc;
                }
            } else {
                // A given path has its parent directories created first; if they cannot be
                // created, the method returns before anything is enqueued.
                File targetFile = new File(apkPath);
                File parentPath = targetFile.getParentFile();
                if (!parentPath.exists()) {
                    boolean result = parentPath.mkdirs(); // 目录不存在
                    if (!result) {
                        HintUtil.tip(context, "下载文件夹创建失败!");
                        return;
                    }
                }
            }

            if (StringUtil.isEmpty(apkPath)) {
                HintUtil.tip(context, "下载路径不可用!");
                return;
            }
            final File file = new File(apkPath);
            req.setDestinationUri(Uri.fromFile(file));

            // 加入下载队列
            downloadId = downloadMgr.enqueue(req);
            // Polls the download row until it succeeds, fails or disappears; pending and paused
            // states fall to default and keep the loop going.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int downloadStatus = 1;
                    DownloadManager.Query query = new DownloadManager.Query()
                            .setFilterById(downloadId);
                    Cursor cursor;
                    Bundle bundle = new Bundle();
                    while (downloadStatus != 0) {
                        cursor = downloadMgr.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnstatus = cursor.getInt(
                                    cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            Log.i("columnstatus", columnstatus + "");
                            switch (columnstatus) {
                                case DownloadManager.STATUS_RUNNING:
                                    //正在下载，发送进度
                                    int max = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)); //总大小
                                    int downloadsize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//已下载字节数

                                    Log.i("DownloadMgr", ";downloadsize" + downloadsize);
                                    // A fresh Bundle per message is needed because the Handler
                                    // reads it later on another thread; one shared Bundle could be
                                    // overwritten before it is handled.
                                    Message msg = new Message();
                                    bundle = new Bundle();
                                    bundle.putInt(TOTAL_SIZE, max);
                                    bundle.putInt(SOFAR_SIZE, downloadsize);
                                    msg.what = 1;
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    //完成
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    downloadStatus = 0;
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    //下载失败
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    downloadStatus = 0;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A missing row, for example a removed download, also ends the loop.
                            downloadStatus = 0;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }).start();
            // Installation is triggered by the completion broadcast, not by the polling thread.
            registerDownloadApkReceiver(file);
        }
    }

    /**
     * Returns true only if the first row among pending or running downloads has the same URI as
     * url; rows after the first are not compared.
     */
    private boolean isDownloading(String url, DownloadManager downloadManager,
                                  long mTaskId) {
        boolean isDownloading = false;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)).equals(url)) {
                isDownloading = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isDownloading;
    }

    /**
     * The format shows megabyte counts, and the dialog cannot be cancelled, so it stays until the
     * completion receiver dismisses it.
     */
    private void createCustomProgress() {
        // 使用ProgressDialog
        dialog = new ProgressDialog(context);
        dialog.setTitle("下载提示");
        dialog.setMessage("文件下载中，请稍后...");
        dialog.setIndeterminate(false);
        dialog.setProgressNumberFormat("%1d M/%2d M");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A missing file does nothing; from API 24 (N) installation goes through ApkInstallerKt, and
     * below that through a plain view intent.
     */
    public void installApk(File file) {
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installApkAfterL(file);
            } else {
                installApkBeforeL(file);
            }
        }
    }

    /**
     * Only reached below API 24; hands a file Uri to the package installer with the APK MIME type.
     */
    private void installApkBeforeL(File file) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private void installApkAfterL(File file) {
        if (file.exists()) {
            ApkInstallerKt.installAPK(context, file.getAbsolutePath());
        }
    }

    /**
     * Any previous receiver is unregistered first, so at most one is registered at a time. Every
     * completion broadcast dismisses the dialog, but only the one whose id matches downloadId
     * unregisters the receiver and installs the file.
     */
    private void registerDownloadApkReceiver(final File file) {
        // 注册接收器
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                long id = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // 下载任务一样
                if (downloadId == id) {
                    // The outer activity is named explicitly because onReceive's context parameter
                    // hides the field.
                    OuterAppLoader.this.context.unregisterReceiver(this);
                    receiver = null;
                    // 安装应用
                    installApk(file);
                }
            }
        };
        context.registerReceiver(receiver, filter);
    }

    /**
     * Static, so the value is shared by every instance.
     */
    public static void setAuthority(String authority) {
        OuterAppLoader.authority = authority;
    }

    interface CustomProgressShow {
        void showCustomProgress();
    }

    /**
     * Callback run by checkOuterAppInfo when the requested package is not installed.
     */
    interface NoAppHandler {
        void handleNoApp();
    }

    private class DownloadApkTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }
    }
}
