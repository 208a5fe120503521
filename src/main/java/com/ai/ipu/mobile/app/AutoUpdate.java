/*
 * Downloads an APK update, shows its progress in an update dialog, installs it and then kills the
 * app process. update shows the dialog and runs downloadAPK on an IpuThread; the download
 * callbacks store byte counts in fields and post codes 0 and 1 to a handler that rescales them to
 * kilobytes for the dialog. Once the download succeeds, installAPK, storeApkVersion and
 * killProcess run in that order. checkApkVersion and storeApkVersion are public hooks whose
 * default bodies force a fresh download and store nothing.
 */
package com.ai.ipu.mobile.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.IUpdateDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.DefaultUpdateDialog;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;

import java.io.File;
import java.util.List;

public class AutoUpdate {
    protected static final String TAG = "AutoUpdate";

    /**
     * Byte counts from the download callbacks; the dialog shows them divided by 1024.
     */
    private int fileSize;// 文件大小
    private int downloadSize = 0;// 已下载文件大小

    private Activity context;
    private String tempApkName;
    private String processName;
    private IUpdateDialog updateDialog;
    // 下载文件时，上次下载进度
    private int lastProgress = 0;
    
    /**
     * May be null; only its androidUpdateUrl entry is read.
     */
    private IData remoteVersions;

    /**
     * new Handler() binds to the constructing thread's Looper, so AutoUpdate must be built on a
     * thread that has one, such as the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 如果当前线程未被中断（即未被其他线程中断）
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                	case -1:
                		Bundle data=msg.getData();
                		String errorMsg=data.getString("error");
                		HintUtil.tip(context, errorMsg);
                		break;
                    case 0:
                        // 给进度条设置一下最大值
                        updateDialog.setMax(fileSize / 1024);
                        updateDialog.setProgress(0);
                        break;
                    case 1:
                        // 随着handler不停在执行，更新数据之后，界面上的进度条也在不停变长
                        updateDialog.setProgress(downloadSize / 1024);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 构造函数
     * 
     * @param context 应用程序主Activity
     * @param tempApkName 临时文件名
     * @param updateDialog 更新对话框
     * @param remoteVersions 远程版本信息
     */
    public AutoUpdate(Activity context, String tempApkName, IUpdateDialog updateDialog, IData remoteVersions) {
        this.context = context;
        this.tempApkName = tempApkName;
        // Captured once here; killProcess kills running processes whose name matches this value.
        this.processName = AppInfoUtil.getProcessName();
        this.updateDialog = updateDialog;
        this.remoteVersions = remoteVersions;
    }

    /**
     * 构造函数<br>
     * 采用缺省的更新对话框{@link DefaultUpdateDialog}
     * 
     * @param context
     * @param tempApkName
     */
    public AutoUpdate(Activity context, String tempApkName) {
        this(context, tempApkName, new DefaultUpdateDialog(context), null);
    }

    public void update() {
        executeUpdate();
    }

    private void executeUpdate() {
        updateDialog.show();

        new IpuThread(AutoUpdate.class.toString()) {

            @Override
            protected void execute() throws Exception {
                if (!downloadAPK()) {
                    finish();
                }
            }

            @Override
            protected void error(Exception e) {
                // Logs the failure and shows DOWNLOAD_FAILED followed by the exception message.
                Log.w(TAG, e.getMessage(), e);
                HintUtil.alert(context, Messages.DOWNLOAD_FAILED+e.getMessage());
            }
        }.start();
    }

    // 规划一下发消息
    private void sendMsg(Handler handler, int flag) {
        // 发送一条emptyMessage()的消息，然后在handler中处理
        handler.sendEmptyMessage(flag);
    }

    /**
     * 下载APK
     * 
     * @return boolean 始终返回true
     * @throws Exception
     */
    private boolean downloadAPK() throws Exception {
        String url = MobileConfig.getInstance().getUpdateUrl();
        // 将远程版本信息中获取的更新路径地址优先
        if (remoteVersions != null && remoteVersions.containsKey("androidUpdateUrl") && !TextUtils.isEmpty(remoteVersions.getString("androidUpdateUrl"))) {
            url = remoteVersions.getString("androidUpdateUrl");
        }
        // Without any URL the update aborts with a RuntimeException carrying UPDATE_CONFIG_URL.
        if(url==null) {
            throw new RuntimeException(Messages.UPDATE_CONFIG_URL);
        }
        
        // Must match the path built in installAPK; because the default checkApkVersion returns
        // false, an existing file is downloaded again unless a subclass overrides it.
        final String path = AppInfoUtil.getSdcardPath() + File.separator + tempApkName + ".apk";
        // checkApkVersion:判断本地apk是否为最新版本，如果不是，则下载新版本，如果是则直接安装,如果本地没有此文件则下载
        if (!new File(path).exists() || !checkApkVersion()) {
            // 下载
            HttpTool.httpDownload(url, path, 5000, new HttpTool.DownloadOper() {
                @Override
                public void startDownload(int size) {
                    fileSize = size;
                    sendMsg(handler, 0);
                }

                @Override
                public void downloading(int fileSize, int len) {
                    // 定义已下载文件大小
                    downloadSize += len;
                    // Percentage with a long cast against overflow; e.g. 1,000 of 4,000 bytes
                    // gives 25.
                    int temp = (int) ((long) downloadSize * 100 / fileSize);
                    // 进度变更后重新显示
                    if (lastProgress != temp) {
                        sendMsg(handler, 1);
                        lastProgress = temp;
                        try {
                            // Pauses 30 ms after each percentage change, adding about 3 seconds
                            // over a full download.
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            Log.w(TAG, e.getMessage(), e);
                        }
                    }
                }

                @Override
                public void endDownload(boolean isSuccess, String message) {
                    // The dialog is closed on failure too, and a failed download then returns
                    // without installing or storing anything.
                    updateDialog.dismiss();
                    // 只有下载成功的情况下才安装
                    if (!isSuccess) {
                        return;
                    }
                    HintUtil.tip(AutoUpdate.this.context, Messages.INSTALL_APK);
                    installAPK();
                    storeApkVersion();
                    killProcess();
                }
            });
        } else {
            // 文件存在，且是最新版本则直接安装
            updateDialog.dismiss();
            // The existing-file path installs and kills the process without calling
            // storeApkVersion.
            installAPK();
            killProcess();
            return true;
        }
        return true;
    }

    /**
     * 系统Kill进程
     *
     */
    private void killProcess() {
        // Scans the running processes and kills each one whose name equals processName.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获取进程列表的信息
        List<ActivityManager.RunningAppProcessInfo> infolist = am.getRunningAppProcesses();

        // 遍历进程列表
        int size = infolist.size();
        // 注意:杀死本应用进程
        for (int i = 0; i < size; i++) {
            // 得到当前进程信息
            ActivityManager.RunningAppProcessInfo appProcessInfo = infolist.get(i);
            if (appProcessInfo.processName.equals(processName)) {
                // 杀死进程
                android.os.Process.killProcess(appProcessInfo.pid);
            }
        }
    }
    
    
    private void installAPK() {
        String path = AppInfoUtil.getSdcardPath() + File.separator + tempApkName + ".apk";
        ApkInstallerKt.installAPK(context, path);
    }


    public void finish() {
        // Interrupts the calling thread before closing the activity.
        Thread.currentThread().interrupt();
        context.finish();
    }

	/**
	 * 检查apk是否为最新版本
	 * 
	 * @return
	 * @throws Exception
	 */
    public boolean checkApkVersion() throws Exception{
		// return false 下载新版本
    	return false;
    }
    
	/**
	 * 保存apk版本
	 * 
	 */
	public void storeApkVersion() {

	}

   
}
