/*
 * Downloads sub-app resources one app at a time on a background thread, and lets foreground
 * loading pause and resume that work. Each call to downLoadSubAppResources queues a task that adds
 * its ids to a shared static list, then walks the whole list, building a downloader per entry and
 * downloading those still in INIT. The first failure ends the task with an error code; otherwise
 * onResult receives 0. The foreground hooks act on whichever downloader is current, and
 * callOnResult clears it.
 */
package com.ai.ipu.mobile.frame.preload;

import android.util.Log;

import com.ai.ipu.mobile.frame.template.SubAppResourceDownloader;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 巡航子应用资源下载器，后台加载实现
 *
 * 准备进入前台的子应用会暂停后台线程
 */
public class PreLoadManager {
    private static final String TAG = PreLoadManager.class.getSimpleName();

    // 初始化未完成
    public static final int CODE_APP_UN_INIT = -1;
    // 网络错误
    public static final int CODE_NET_ERROR = -2;

    private static final ArrayList<PreloadSubApp> subApps = new ArrayList<>(); // 列表保存子页面资源状态
    private static SubAppResourceDownloader currentDownloader = null; // 当前下载线程
    /**
     * One worker thread, so queued preload tasks run strictly one after another and only this
     * thread touches subApps.
     */
    private static final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * 异步串行下载子页面资源
     *
     * @param appIds      巡航应用id列表
     * @param preLoadListener 结果回调
     */
    public synchronized static void downLoadSubAppResources(
            final List<String> appIds, final PreLoadListener preLoadListener) {

        // The synchronized modifier covers only the queueing; the download work runs later on the
        // executor thread.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String appId : appIds) {
                    subApps.add(new PreloadSubApp(PreloadStatus.INIT, appId));
                }

                // The list keeps entries from earlier calls, so a second call skips DONE entries,
                // though it still builds a downloader for each before the status check.
                for (PreloadSubApp subApp : subApps) {
                    String appId = subApp.appId;
                    Log.d(TAG, "start app download:" + appId);

                    try {
                        currentDownloader = new SubAppResourceDownloader(appId);
                    } catch (IpuMobileException e) {
                        callOnResult(preLoadListener, CODE_APP_UN_INIT, e.getMessage());
                        // Returning here leaves this and later entries in INIT, so a following
                        // call retries them.
                        return;
                    }

                    if (subApp.status == PreloadStatus.INIT) {
                        try {
                            currentDownloader.downloadResource();
                            subApp.status = PreloadStatus.DONE;
                            if (preLoadListener != null) {
                                preLoadListener.onSubAppDone(appId);
                            }
                        } catch (Exception e) {
                            // Any download exception stops the whole run; the remaining apps are
                            // not attempted.
                            callOnResult(preLoadListener, CODE_NET_ERROR, e.getMessage());
                            return;
                        }
                    }
                }
                callOnResult(preLoadListener, 0, "done");
            }
        });
    }

    private static void callOnResult(PreLoadListener listener, int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
        // Cleared only when a run ends, so later foreground start or done calls do nothing until
        // the next download starts.
        currentDownloader = null;
    }

    /**
     * 进入前台，需要通知巡航管理器暂停当前的巡航线程
     * 暂停时长由 delay 指定，默认300ms
     */
    public static void onForegroundDownloadStart(String appId, int delay) {
        // Read into a local because the worker thread may set the field to null between the check
        // and the call.
        SubAppResourceDownloader downloader = currentDownloader;
        if (downloader != null) {
            downloader.setPaused(true, delay);
        }
    }

    /**
     * 进入前台，需要通知巡航管理器暂停当前的巡航线程
     */
    public static void onForegroundDownloadStart(String appId) {
        Log.d(TAG, "onForegroundDownloadStart: " + appId);
        // Pauses the current background download for 300 ms by default.
        onForegroundDownloadStart(appId, 300);
    }


    /**
     * 前台下载结束，需要通知巡航管理器继续当前的巡航线程
     */
    public static void onForegroundDownloadDone(String appId) {
        SubAppResourceDownloader downloader = currentDownloader;
        if (downloader != null) {
            downloader.setPaused(false);
        }
    }

}
