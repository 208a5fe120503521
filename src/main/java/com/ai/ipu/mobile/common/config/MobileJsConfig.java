/*
 * Lets a script caller change or clear the request host, paths and servlet held by JsMobileConfig,
 * then either restarts the app or checks and downloads resources in place. The no-restart methods
 * fetch remote versions on the calling thread and post numbered messages to mainHandler, so
 * dialogs are created and changed only on the main looper. Message 3 runs updateRes, which
 * downloads on an IpuThread and then posts 4 to close progress and 5 to offer a retry. Status
 * returns through callback: "1" nothing changed, "0" resources current or updated, "2" failure
 * after the config was cleared.
 */
package com.ai.ipu.mobile.common.config;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.ai.ipu.mobile.util.Messages;

import org.json.JSONArray;

import java.util.Map;

public class MobileJsConfig extends Plugin {

    /**
     * Shown by message 0 and dismissed by message 1, so it lives only while remote versions are
     * being checked.
     */
    private ProgressDialog checkResProgressDialog;
    /**
     * Created by updateRes; message 2 writes download progress into it and message 4 dismisses it.
     */
    private ProgressDialog updateResProgressDialog;
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 show check dialog, 1 close it, 2 refresh download progress, 3 start
            // download, 4 close download dialog, 5 offer retry after failed downloads.
            switch (msg.what) {
                case 0:
                    // 检查资源进度条
                    checkResProgressDialog = createCheckVersionProgressDialog();
                    checkResProgressDialog.show();
                    break;
                case 1:
                    // 资源版本检查结束
                    if (checkResProgressDialog != null) {
                        checkResProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    // 下载资源进度条
                    updateResProgressDialog.setProgress(TemplateManager.getDownloadCount());
                    break;
                case 3:
                    // 更新资源
                    updateRes();
                    break;
                case 4:
                    // 关闭更新资源进度条
                    if (updateResProgressDialog != null) {
                        updateResProgressDialog.dismiss();
                    }
                    break;
                case 5:
                    // Retry calls updateRes again, which builds a new progress dialog and a new
                    // download thread, while cancel exits the app.
                    final ConfirmDialog dialog = createResUpdateFailedDialog();
                    dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
                        @Override
                        public void okEvent() {
                            updateRes();
                        }

                        @Override
                        public void cancelEvent() {
                            ipumobile.getIpuMobileClient().exitApp();
                        }
                    });

                    dialog.show();
                    break;
            }
        }
    };

    public MobileJsConfig(IIpuMobile ipu) {
        super(ipu);
    }

    /**
     * 设置移动配置,带有重启操作
     * @param params
     * @throws Exception
     */
    public void setMobileConfig(JSONArray params) throws Exception {
        // optString(index) yields an empty string for a missing element, and that value is still
        // passed to the setter.
        String js_req_host = params.optString(0);
        String js_req_path = params.optString(1);
        String js_res_path = params.optString(2);
        String js_req_servlet = params.optString(3);
        boolean b1 = JsMobileConfig.setJsReqHost(js_req_host);
        boolean b2 = JsMobileConfig.setJsReqPath(js_req_path);
        boolean b3 = JsMobileConfig.setJsResPath(js_res_path);
        boolean b4 = JsMobileConfig.setJsReqServlet(js_req_servlet);
        // The app restarts only when at least one setter reports true; otherwise the call returns
        // with no callback.
        if(b1 || b2 || b3 || b4) {
            restartApp();
        }
    }

    /**
     * 移动配置清除
     * @param params
     * @throws Exception
     */
    public void resetMobileConfig(JSONArray params) throws Exception {
        boolean b = JsMobileConfig.clearJsConfig();
        if(b) {
            restartApp();
        }
    }

    /**
     * 设置移动地址，资源地址，路径
     * @param params
     * @throws Exception
     */
    public void setMobileConfigNoRestart(JSONArray params) throws Exception {
        String js_req_host = params.optString(0);
        String js_req_path = params.optString(1);
        String js_res_path = params.optString(2);
        String js_req_servlet = params.optString(3);
        boolean b1 = JsMobileConfig.setJsReqHost(js_req_host);
        boolean b2 = JsMobileConfig.setJsReqPath(js_req_path);
        boolean b3 = JsMobileConfig.setJsResPath(js_res_path);
        boolean b4 = JsMobileConfig.setJsReqServlet(js_req_servlet);
        // All four setters returning false means nothing changed, so no version check is made and
        // "1" is sent at once.
        if(!b1 && !b2 && !b3 && !b4) {
            // 配置未变更,不需要更新
            callback("1");
        }else {
            // 配置已变更,检查资源版本
            mainHandler.sendEmptyMessage(0);
            // The remote version fetch below blocks the calling thread; only dialog work is handed
            // to mainHandler.
            try {
                String resKey = MobileSecurity.getResKey();
                // The resource key is applied before the version fetch, and a null key skips this
                // step.
                if (resKey != null) {
                    TemplateManager.initResKey(resKey);
                }
                // 获取远程资源
                Map<String, String> map = ResVersionManager.getRemoteResVersions();
                // 更新资源
                if (ResVersionManager.isUpdateResource(map)) {
                    // Messages 1 then 3 are queued on the same looper, so the check dialog is
                    // dismissed before the download dialog opens.
                    mainHandler.sendEmptyMessage(1);
                    mainHandler.sendEmptyMessage(3);
                } else {
                    mainHandler.sendEmptyMessage(1);
                    // 资源无需更新
                    callback("0");
                }

            } catch (Exception e) {
                mainHandler.sendEmptyMessage(1);
                // The failed new settings are cleared so they are not kept for later requests,
                // then "2" is reported.
                JsMobileConfig.clearJsConfig();
                callback("2");
            }
        }

    }

    /**
     * 清除移动地址，资源地址，路径
     * @param params
     * @throws Exception
     */
    public void resetMobileConfigNoRestart(JSONArray params) throws Exception {
        boolean b = JsMobileConfig.clearJsConfig();
        if(b) {
            mainHandler.sendEmptyMessage(0);

            try {
                // 获取远程资源
                Map<String, String> map = ResVersionManager.getRemoteResVersions();
                // 更新资源
                if (ResVersionManager.isUpdateResource(map)) {
                    mainHandler.sendEmptyMessage(1);
                    mainHandler.sendEmptyMessage(3);
                } else {
                    mainHandler.sendEmptyMessage(1);
                    // 资源无需更新
                    callback("0");
                }
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(1);
                // Unlike setMobileConfigNoRestart, a failure here gives no "2"; the exception goes
                // back to the caller after the check dialog is closed.
                throw e;
            }
        }else {
            callback("1");
        }
    }

    /**
     * 重启app
     */
    public void restartApp() {
        // The launch intent of this package restarts the app at its entry activity, and killing
        // the current process right after means nothing after this call runs.
        Intent intent=context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//启动入口Activity后结束当前进程
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 下载资源
     */
    private void updateRes() {
        // A fresh dialog is built each time, replacing the reference from any earlier attempt so
        // messages 2 and 4 act on the current one.
        updateResProgressDialog = createUpdateResProgressDialog();
        updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // 停止文件下载
                TemplateManager.interrupteDownloadResource();
                HintUtil.tip(context, "应用退出,请重新启动");
                MobileOperation.killApp();
            }
        });

        updateResProgressDialog.show();

        IpuThread thread = new IpuThread("updateResource") {
            @Override
            protected void execute() throws Exception {
                // mainHandler is passed in so the download can reach the main looper.
                TemplateManager.downloadResource(context, mainHandler);

                // Message 4 is posted before the failure check, so the progress dialog closes
                // whether or not files failed.
                mainHandler.sendEmptyMessage(4);
                // A null failed list counts as success; any non-null list, even an empty one,
                // opens the retry dialog instead of a callback.
                if (TemplateManager.getDownloadFailedList() != null) {
                    mainHandler.sendEmptyMessage(5);
                }else {
                    // 资源更新成功
                    MobileJsConfig.this.callback("0");
                }
            }

            @Override
            protected void error(Exception e) {
                // An exception from execute closes the progress dialog, clears the config and
                // reports "2", without offering a retry.
                mainHandler.sendEmptyMessage(4);
                JsMobileConfig.clearJsConfig();
                // 资源更新失败
                MobileJsConfig.this.callback("2");
            }
        };
        thread.start();
    }

    /**
     * @return ConfirmDialog
     */
    protected ConfirmDialog createResUpdateFailedDialog() {
        ConfirmDialog updateFailedDialog = new ConfirmDialog(context, "提示",
                "网络不好，资源更新中断，是否重试?", "重试", "取消");
        return updateFailedDialog;
    }

    protected ProgressDialog createCheckVersionProgressDialog() {
        return new SimpleProgressDialog(context).setMessage("检查资源中……").build();
    }

    protected ProgressDialog createUpdateResProgressDialog() {
        SimpleProgressDialog dialog = new SimpleProgressDialog(context).setMessage(Messages.RES_INIT);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is read from ResVersionManager.updateCount when the dialog is built, so it
        // reflects the count at that moment.
        dialog.getProgressDialog().setMax(ResVersionManager.updateCount);
        dialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        return dialog.build();
    }
}
