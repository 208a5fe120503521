/*
 * Checks every resource listed in the remote version map against the copy under the template base
 * path, and downloads any file that is missing or stale. Each path gets its own task on a fixed
 * five-thread pool. Each counted resource raises a counter under the instance lock and sends a
 * progress signal through the channel the constructor chose: an internal Handler with a progress
 * dialog, a caller's Handler, or an Rx emitter. downloadResource waits until the counter reaches
 * ResVersionManager's update count or the pool ends, then calls the subclass's downloadComplete.
 * updateResource runs all of this on a background thread, after loading the resource key and
 * remote versions behind a loading dialog.
 */
package com.ai.ipu.mobile.frame.template;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.frame.preload.PreLoadManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.wade.mobile.util.CpuArchitecture;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模板下载器
 */
public abstract class TemplateDownloader {

    private final static String TAG = "TemplateDownloader";

    /** 加密文件资源文件夹 */
    private static final String ENCRYPT_DIR = "encrypt";

    /**
     * At most five resource checks or downloads run at the same time.
     */
    private static final int THREAD_POOL_SIZE = 5;

    /** 父页面对象 */
    private Activity context;

    private Handler ownHandler;

    /** 进度条风格 */
    private Constant.LoadingDialogStyle loadingDialogStyle = Constant.LoadingDialogStyle.HORIZONTAL;

    /** 资源更新进度条 */
    private ProgressDialog updateResProgressDialog;

    /** 取得版本信息时的loading提示弹窗 */
    private ProgressDialog takeVersionProgressDialog;

    /** 已下载资源数量 */
    private int downloadCount;

    /**
     * Holds {url, localPath} pairs for downloads that threw. It is created under the instance lock
     * on the first failure, so it stays null when every download succeeds.
     */
    private List<String[]> failedList;

    /** 资源下载是否被中断 */
    private volatile boolean isInterrupted;

    /** 
     * takeVersionHandler控制取得版本信息的提示框
     */
    private Handler takeVersionHandler;

    /**
     * outsideHandler，外部传入，接收下载进度消息
     */
    private Handler outsideHandler;

    /** 下载进度事件发射器 */
    private ObservableEmitter<Integer> outEmitter;

    /**
     * downloadResource shuts this pool down. A later call on the same instance finds it shut down
     * and replaces it with a new pool.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * Only this constructor builds ownHandler, which drives the progress dialog. A no-argument
     * Handler binds to the Looper of the constructing thread, so this must run on a Looper thread
     * such as the UI thread.
     */
    public TemplateDownloader(Activity context) {
        ownHandler = initHandler();
        this.context = context;
    }

    /**
     * Progress goes to the caller's Handler as what=2 messages. ownHandler stays null, so no
     * dialog is shown.
     */
    public TemplateDownloader(Activity context, Handler handler) {
        outsideHandler = handler;
        this.context = context;
    }

    /**
     * Each counted resource emits the value 2. No dialog is shown because ownHandler stays null.
     */
    public TemplateDownloader(Activity context, ObservableEmitter<Integer> emitter) {
        outEmitter = emitter;
        this.context = context;
    }

    /**
     * 获取已下载资源数量
     * 
     * @return {int}
     */
    public int getDownloadCount() {
        synchronized (this) {
            return downloadCount;
        }
    }

    /**
     * 获取下载失败队列
     * 
     * @return {List<String[]>}
     */
    public List<String[]> getDownloadFailedList() {
        // Returns null until at least one download has failed.
        return failedList;
    }

    /**
     * 设置进度条风格
     * 
     * @param loadingDialogStyle 进度条风格
     */
    public void setLoadingDialogStyle(Constant.LoadingDialogStyle loadingDialogStyle) {
        this.loadingDialogStyle = loadingDialogStyle;
    }

    /**
     * 下载中断
     */
    public void interrupt() {
        // Only sets the flag. Callers see it at their next check: downloadResource stops
        // submitting and stops waiting, queued tasks skip their check, and a download already
        // running finishes.
        isInterrupted = true;
    }

    /**
     * 下载工程所有资源
     * 
     * @throws Exception
     */
    public void downloadResource() throws Exception {
        long pre_time = System.currentTimeMillis();

        // In multiple-app mode the remote versions come from the current app's entry. Otherwise
        // the single shared map is used.
        Map<String, ?> remoteResVersions = MultipleManager.isMultiple() ? (Map<String, ?>) ResVersionManager.multipleRemoteResVersions.get(MultipleManager.getCurrAppId()) : ResVersionManager.remoteResVersions;
        Iterator<String> paths = remoteResVersions.keySet().iterator();

        // Renews a pool left shut down by an earlier call, so the instance can be reused.
        if (executorService.isShutdown() || executorService == null) {
            executorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }
        
        while (paths.hasNext()) {

            // An interrupt here returns without waiting for submitted tasks, without dismissing
            // the dialog and without calling downloadComplete.
            if (isInterrupted || Thread.currentThread().isInterrupted()) {
                executorService.shutdown();
                return;
            }

            final String path = paths.next().toString();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is read again inside the task, because tasks queued before an
                        // interrupt still run after shutdown.
                        if (!isInterrupted) {
                            checkResource(path);
                        }
                    } catch (Exception e) {
                        IpuMobileLog.e(TAG, e.getMessage(), e);
                    }
                }
            };

            executorService.execute(runnable);
        }
        // shutdown lets queued tasks finish but accepts no new ones. isTerminated turns true once
        // they have all ended.
        executorService.shutdown();
        
        // Busy-waits without sleeping on the calling thread, so the call blocks until completion
        // or interrupt.
        while (true) {
            if (isInterrupted || Thread.currentThread().isInterrupted()) {
                break;
            }

            // Either condition ends the wait. For example, with an update count of 10, the tenth
            // counted resource releases it even while unchanged files are still being checked.
            if (ResVersionManager.getUpdateCount() == getDownloadCount() || executorService.isTerminated()) {
                IpuMobileLog.d(TAG, "resource download time : " + (System.currentTimeMillis() - pre_time));

                // 初始化配置
                ServerPageConfig.getInstance();

                // 发送消息，关闭ProgressDialog
                if (ownHandler != null) {
                    // Message 3 makes ownHandler dismiss the resource progress dialog.
                    ownHandler.sendEmptyMessage(3);

                }
                downloadComplete();
                break;
            }
        }
    }

    /**
     * 检查当前资源是否需要进行下载
     * 
     * @param resPath 文件相对路径
     * @throws Exception Exception
     */
    private void checkResource(String resPath) throws Exception {
        String localPath;

        // A library outside this device's CPU architecture folder is only marked as current. It is
        // never downloaded or counted.
        if (resPath.startsWith(CpuArchitecture.LIBS_PATH) && !resPath.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
            ResVersionManager.setLocalResVersion(resPath, ResVersionManager.getRemoteResVersion(resPath));
            return;
        }

        // The IllegalArgumentException is caught and logged by the task in downloadResource, so
        // the path is neither downloaded nor counted.
        if (hasParentSegment(resPath)) {
            throw new IllegalArgumentException("invalid resource path:" + resPath);
        }

        if (resPath.startsWith(ENCRYPT_DIR)) {
            // Drops the first eight characters, the seven-letter "encrypt" plus the one after it.
            // For example, "encrypt/js/a.js" is stored as basePath joined with "js/a.js".
            localPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), resPath.substring(8));
        } else {
            localPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), resPath);
        }
        File file = new File(localPath);
        if (!file.exists()) {
            // The parent folder is taken up to the last separator. A library's onDownloadLibs call
            // happens only when that folder had to be created.
            String parentPath = localPath.substring(0, localPath.lastIndexOf(Constant.FILE_SEPARATOR));
            if (!FileUtil.checkDir(parentPath)) {
                FileUtil.createDir(parentPath);

                if (resPath.startsWith(CpuArchitecture.LIBS_PATH)) {
                    CpuArchitecture.onDownloadLibs(context, resPath);
                }
            }
        } else {
            // In debug mode an existing file is always downloaded again and no version or hash
            // check is made.
            if (!"true".equals(MobileConfig.getInstance().getConfigValue("is_debug"))) {
                // Files whose suffix is configured for MD5 are verified by hashing the file. On a
                // match the version is recorded, and the file is counted only if the stored local
                // version differed; on a mismatch it falls through to download. Other files trust
                // a matching stored version first and hash only when the stored versions differ.
                if (checkMD5BySuffix(resPath)) {
                    if (ResVersionManager.getRemoteResVersion(resPath).equals(MD5.hexDigestByFilePath(localPath))) {
                        if (!ResVersionManager.getRemoteResVersion(resPath).equals(ResVersionManager.getLocalResVersion(resPath))) {
                            ResVersionManager.setLocalResVersion(resPath, ResVersionManager.getRemoteResVersion(resPath));
                            addDownloadCount(1);
                        }
                        return;
                    }
                } else if (ResVersionManager.getRemoteResVersion(resPath).equals(ResVersionManager.getLocalResVersion(resPath))) {
                    return;
                } else if (ResVersionManager.getRemoteResVersion(resPath).equals(MD5.hexDigestByFilePath(localPath))) {
                    ResVersionManager.setLocalResVersion(resPath, ResVersionManager.getRemoteResVersion(resPath));
                    addDownloadCount(1);
                    return;
                }
            }

        }

        // The URL keeps the full relative path, including any "encrypt" prefix that the local path
        // drops.
        String url = FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), resPath);

        try {
            HttpTool.httpDownload(url, localPath);
            IpuMobileLog.d(TAG, "download resource successful:" + localPath);
            ResVersionManager.setLocalResVersion(resPath, ResVersionManager.getRemoteResVersion(resPath));

        } catch (Exception e) {
            IpuMobileLog.e(TAG, "download resource failed:" + localPath);
            // Uses the same lock as the counter, because several pool threads can fail at once.
            synchronized (this) {
                if (failedList == null) {
                    failedList = new ArrayList<>();
                }
                failedList.add(new String[] {url, localPath});
            }
        }
        // The resource is counted even after a failed download, so progress and the completion
        // check still reach the update count.
        addDownloadCount(1);
    }

    /**
     * 判断资源相对路径中是否含有上级目录
     * 
     * @param resPath 文件相对路径
     * @return boolean
     */
    private static boolean hasParentSegment(String resPath) {
        // Splits on both '/' and '\'. "a/../b" returns true, while "a..b/c" has no ".." segment
        // and returns false.
        for (String segment : resPath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 增加已下载资源数量
     * 
     * @param count 增加的数量
     */
    private void addDownloadCount(int count) {
        // The increment and the notification share the lock. Only the first non-null channel is
        // notified, in the order ownHandler, outsideHandler, outEmitter.
        synchronized (this) {
            downloadCount += count;

            // 设置进度条
            if (ownHandler != null) {
                ownHandler.sendEmptyMessage(2);
            } else if (outsideHandler != null) {
                outsideHandler.sendEmptyMessage(2);
            } else if (outEmitter != null) {
                outEmitter.onNext(2);
            }
            
        }
    }

    /**
     * 判断该后缀的文件是否需要校验md5
     * 
     * @param resPath
     * @return boolean
     */
    protected boolean checkMD5BySuffix(String resPath) {
        boolean flag = false;
        // The suffix keeps its dot, for example ".js" from "js/app.js". It matches if it appears
        // anywhere in the configured string; a null setting matches nothing.
        if (resPath.indexOf(".") > -1) {
            String suffix = resPath.substring(resPath.lastIndexOf("."));
            String checkMD5FileSuffix = MobileConfig.getInstance().getCheckMD5File();
            flag = (checkMD5FileSuffix == null ? "" : checkMD5FileSuffix).contains(suffix);
        }

        return flag;
    }

    /**
     * 初始化线程处理器
     *
     * @return Handler
     */
    private Handler initHandler() {
        // Runs on the constructing thread's Looper. Message 1 creates and shows the dialog,
        // message 2 sets progress to the current count, and message 3 dismisses it.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateResProgressDialog = createUpdateResProgressDialog();
                        updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling leaves multiple-app mode, stops the download and then
                                // calls the subclass's cancel hook.
                                MultipleManager.setMultiple(false);

                                interrupt();
                                cancelDownload();
                            }
                        });
                        try {
                            updateResProgressDialog.show();
                        } catch (Exception e) {
                            // If show fails the dialog is dropped, so later progress and dismiss
                            // messages do nothing.
                            updateResProgressDialog = null;
                        }
                        break;
                    case 2:
                        if (updateResProgressDialog != null) {
                            if (Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
                                // Only the horizontal style shows a count; other styles get no
                                // progress updates.
                                updateResProgressDialog.setProgress(downloadCount);
                            }
                        }
                        break;
                    case 3:
                        if (updateResProgressDialog != null) {
                            updateResProgressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 创建并初始化资源更新进度条对话框
     * 
     * @return ProgressDialog
     */
    private ProgressDialog createUpdateResProgressDialog() {
        SimpleProgressDialog dialog = new SimpleProgressDialog(context).setMessage(Messages.RES_INIT);

        if (Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum equals the update count, the same target the completion check in
            // downloadResource uses.
            dialog.getProgressDialog().setMax(ResVersionManager.getUpdateCount());
            dialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        }

        return dialog.build();
    }

    /**
     * 创建取得版本进度条对话框
     * 
     * @return ProgressDialog
     */
    private ProgressDialog createTakeVersionProgressDialog() {
        return new SimpleProgressDialog(context)
                .setMessage("加载功能中，请耐心等待……")
                .build();
    }

    /**
     * 打开子应用进行更新操作
     * 
     * @throws Exception
     */
    public void updateResource() throws Exception {
        // Built on the calling thread, so updateResource must be called from a thread with a
        // Looper.
        takeVersionHandler = initTakeVersionHandler();

        // 在子线程中取得版本信息并下载资源
        IpuThread subUpdate = new IpuThread("subUpdate") {
            @Override
            protected void execute() throws Exception {
                // 发送消息开启ProgressDialog，等待取得版本信息
                takeVersionHandler.sendEmptyMessage(1);

                // 初始化资源KEY
                String resKey = MobileSecurity.getResKey();
                // A null key leaves any key stored earlier in place.
                if (resKey != null) {
                    TemplateManager.initResKey(resKey);
                }

                // 取得服务器端资源版本信息
                Map remoteResVersions = ResVersionManager.getRemoteResVersions();

                // 判断线程是否被中断
                if (isInterrupted) {
                    // Returns without downloading or calling downloadComplete. A cancel from the
                    // dialog has already closed it.
                    return;
                }

                takeVersionHandler.sendEmptyMessage(2);

                // 判定是否需要更新
                if (ResVersionManager.isUpdateResource(remoteResVersions)) {
                    if (ownHandler != null) {
                        ownHandler.sendEmptyMessage(1);
                        PreLoadManager.onForegroundDownloadStart(MultipleManager.getCurrAppId());
                    }
                } else {
                    // With nothing to update, ownHandler is cleared so no progress dialog appears.
                    // downloadResource still runs and still calls downloadComplete.
                    ownHandler = null;
                }
                // 下载资源
                downloadResource();
            }

            @Override
            protected void error(Exception e) {
                e.printStackTrace();
                // 启动出错时关闭ProgressDialog
                takeVersionHandler.sendEmptyMessage(2);

                if (ownHandler != null) {
                    ownHandler.sendEmptyMessage(3);
                }

                // Subclasses can override this hook. By default it shows an alert on the parent
                // Activity.
                onOpenSubAppError(e.getMessage());
            }
        };
        subUpdate.start();
    }

    /**
     * 初始化线程处理器
     * 
     * @return Handler
     */
    private Handler initTakeVersionHandler() {
        // Message 1 shows the loading dialog. Message 2 dismisses it and clears the field, so a
        // repeated message 2 does nothing.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        takeVersionProgressDialog = createTakeVersionProgressDialog();
                        takeVersionProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MultipleManager.setMultiple(false);

                                interrupt();
                                cancelDownload();
                            }
                        });
                        takeVersionProgressDialog.show();
                        break;
                    case 2:
                        if (takeVersionProgressDialog != null) {
                            takeVersionProgressDialog.dismiss();
                            takeVersionProgressDialog = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 下载子应用错误跳转提示信息
     * 
     * @param message 错误信息
     */
    protected void onOpenSubAppError(String message) {
        HintUtil.alert(context, "打开子应用错误：" + message);
    }

    /**
     * 取消资源下载操作
     */
    protected void cancelDownload() {
    }

    /**
     * 下载完成
     */
    protected abstract void downloadComplete();

}
