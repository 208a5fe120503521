/*
 * Base web view bound to an IIpuMobile host: subclasses install clients in initialize, scripts run
 * on the UI thread, and remote loads are watched for a timeout. loadRemoteUrl starts a watcher
 * thread that remembers timeoutCounter, and loadOver bumps that counter when a page finishes. If
 * the counter is unchanged once the wait ends, the watcher stops the load and calls onTimeOut.
 */
package com.ai.ipu.mobile.frame.webview;

import android.util.Log;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.util.Messages;

/**
 * 框架WebView：所属界面ipumobile，远程加载带超时监控，JS在UI线程执行
 */
public class IpuWebView extends SafeWebView {
    protected final String TAG = getClass().getSimpleName();

    protected IIpuMobile ipumobile;

    //远程地址加载超时计数器
    private int timeoutCounter = 0;

    public IpuWebView(IIpuMobile ipumobile) {
        super(ipumobile.getActivity());
        this.ipumobile = ipumobile;
        // Runs after ipumobile is set, so subclass hooks can use it; subclass fields are not yet
        // initialised at this point.
        initialize();
    }

    /**
     * 子类设置WebViewClient等
     */
    protected void initialize() {
    }

    /**
     * 加载远程指定URL地址，超时未加载完成则调用onTimeOut
     *
     * @param url 远程地址
     */
    public void loadRemoteUrl(final String url) {
        int timeout = MobileConfig.getInstance().getLoadurlTimeout();
        // The timeout never goes below 20000 ms: a configured 5000 becomes 20000, while 30000
        // stays 30000.
        final int loadUrlTimeout = timeout < 20000 ? 20000 : timeout;
        ipumobile.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Snapshot taken on the UI thread; any loadOver call after this changes the
                // counter and cancels this watcher's timeout.
                final int currTimeout = timeoutCounter;
                new IpuThread(url) {
                    @Override
                    protected void execute() throws Exception {
                        try {
                            synchronized (this) {
                                // Waits on the watcher thread object for up to the timeout;
                                // nothing in this class notifies it.
                                wait(loadUrlTimeout);
                            }
                        } catch (InterruptedException e) {
                            Log.d(TAG, this + " of timeout is interrupted");
                        }
                        if (currTimeout == timeoutCounter) {
                            Log.d(TAG, url + " page is error");
                            ipumobile.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IpuWebView.this.stopLoading();
                                }
                            });
                            // The subclass hook gets error code -6 and the connection-failure
                            // message, and is called on the watcher thread, not the UI thread.
                            onTimeOut(IpuWebView.this, -6, Messages.CONN_SERVER_FAILED, url);
                        }
                    }
                }.start();
                // The watcher starts before the load, so the timeout covers the whole load.
                IpuWebView.this.loadUrl(url);
            }
        });
    }

    /**
     * 远程加载超时
     */
    protected void onTimeOut(IpuWebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * 页面加载结束(成功或失败)时调用，停止超时监控
     */
    public void loadOver() {
        // Changing the counter makes the snapshot of every pending watcher stale.
        timeoutCounter++;
    }

    /**
     * 在WebView中动态执行Java脚本
     *
     * @param code Javascript脚本
     */
    public void executeJs(final String code) {
        ipumobile.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(code, null);
            }
        });
    }
}
