/*
 * Polls a list of HTTP URLs every three seconds on a background thread and hands each round's up
 * or down results to a subclass. startDetect starts a daemon thread that loops without end. In
 * each round detectService posts to every URL and passes detectComplete a list in URL order.
 */
package com.ai.ipu.mobile.net.detect;

import android.util.Log;

import com.ai.ipu.mobile.net.http.UnirestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Http服务探测器
 */
public abstract class HttpDetector {
    public static final String TAG = "HttpDetector";
    private List<String> urls;
    private List<Boolean> serviceStatus; //服务状态
    private Thread thread; //工作线程

    public HttpDetector(List<String> urls) {
        this.urls = urls;
        this.serviceStatus = new ArrayList<Boolean>();

    }

    public void startDetect() {
        Runnable runnable = new Runnable() {
            public void run() {
                // 周期性探测服务状态
                while (true) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                    detectService();
                }
            }
        };
        thread = new Thread(runnable);
        thread.setDaemon(true); //设置守护线程
        thread.start();
    }

    protected void detectService() {
        // These timeouts apply only while probing and are restored before the results are
        // reported.
        UnirestUtil.setTimeout(3000, 5000);
        serviceStatus = new ArrayList<Boolean>();
        String url;
        for (int i = 0; i < urls.size(); i++) {
            url = urls.get(i);
            try {
                // 使用post请求探测服务
                UnirestUtil.requestByPost(url, new HashMap<String, Object>());
                // Each round starts a fresh list, so it holds urls.size() entries when the round
                // completes.
                serviceStatus.add(true);
            } catch (Exception e) {
                // 读超时说明服务可连接，视为正常
                if (e.getMessage().contains("Read timed out")) {
                    serviceStatus.add(true);
                    continue;
                }

                serviceStatus.add(false);
            }
        }
        UnirestUtil.restoreDefaultTimeout();
        detectComplete(serviceStatus);
    }

    /**
     * 处理探测结果
     *
     * @param status true/false
     */
    protected abstract void detectComplete(List<Boolean> status);

}
