/*
 * Hosts web pages in an activity. Remote URLs get a timeout watch, asset pages are checked for
 * existence before loading, and scripts run on the UI thread. loadRemoteUrl saves timeoutCounter
 * and starts a waiting thread, and loadOver bumps the counter. If the counter still matches when
 * the wait ends, the load is stopped and an error goes to the UrlWebViewClient set up in init. The
 * constructor runs init before any load can start, and the timeout path reports through that
 * client.
 */
package com.ai.ipu.mobile.frame.webview;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.frame.client.UrlWebViewClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.impl.UrlWebViewEvent;
import com.ai.ipu.mobile.util.IpuMobileException;
import com.ai.ipu.mobile.util.Messages;

import java.io.IOException;

public class UrlWebView extends SafeWebView {
    protected final String           TAG            = getClass().getSimpleName();
    //远程地址加载超时计数器
    private int                      timeoutCounter = 0;
    //远程地址加载超时时长，单位毫秒
    private final int                loadUrlTimeout;
    private UrlWebViewClient         webViewClient;
    private Activity context;



    public UrlWebView(Activity context) {
        super(context);
        int loadurlTimeout = MobileConfig.getInstance().getLoadurlTimeout();
        // Raises the configured timeout to a floor of 20000 ms, so a setting of 5000 becomes 20000
        // while 30000 stays 30000.
        loadUrlTimeout = loadurlTimeout < 20000 ? 20000 : loadurlTimeout;
        this.context = context;
        init();
    }


    protected void init() {
        // The client is also kept in webViewClient so that the timeout thread can report errors
        // through the same instance.
        webViewClient = new UrlWebViewClient(new UrlWebViewEvent(context, this));
        // 覆盖默认的WebViewClient防止进入系统浏览器，让WebView在内部加载新页面。
        this.setWebViewClient(webViewClient);

    }

    /**
     * 加载远程指定URL地址
     *
     * @param url 远程地址
     */
    public void loadRemoteUrl(final String url) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 开启超时检测线程
                final int currTimeout = timeoutCounter;
                new IpuThread(url) {
                    boolean needWait = true;

                    @Override
                    protected void execute() throws Exception {
                        try {
                            synchronized (this) {
                                // needWait becomes false after the first wait returns, so the body
                                // runs once and the thread waits up to loadUrlTimeout ms, or less
                                // if the object is notified.
                                while (needWait) {
                                    // 等待loadUrlTimeout毫秒
                                    wait(loadUrlTimeout);
                                    // 超过超时时间后要执行的代码
                                    needWait = false;
                                }
                            }
                        } catch (InterruptedException e) {
                            Log.d(TAG, this + " of timeout is interrupted");
                        }
                        // webview的超时处理：计数器未变化说明页面未加载完成
                        if (currTimeout == timeoutCounter) {
                            Log.d(TAG, url + " page is error");
                            // stopLoading is posted to the UI thread, while onReceivedError below
                            // runs on this timeout thread.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UrlWebView.this.stopLoading();
                                }
                            });
                            webViewClient.onReceivedError(UrlWebView.this, -6, Messages.CONN_SERVER_FAILED, url);
                        }
                    }
                }.start();
                UrlWebView.this.loadUrl(url);
            }

        });
    }

    /**
     * 加载本地指定Html文件
     *
     * @param path assets下的文件路径
     */
    public void loadLocalUrl(String path) {
        try {
            // Opening and closing the asset only tests that it exists; on an IOException an inline
            // error page is shown and the exception is thrown.
            context.getAssets().open(path).close();
        } catch (IOException e) {
            getSettings().setDefaultTextEncodingName("UTF-8");
            loadData("<h1>文件" + path + "不存在</h1>", "text/html; charset=UTF-8", "UTF-8");
            throw new IpuMobileException(path + "不存在");
        }
        loadUrl("file:///android_asset/" + path);
    }

    public void loadOver() {
        // Marks the current remote load as finished, so a pending timeout thread sees a changed
        // counter and reports nothing.
        timeoutCounter++;
    }


    /**
     * 在WebView中动态执行Java脚本
     *
     * @param code Javascript脚本
     */
    public void executeJs(final String code) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From KitKat on, evaluateJavascript runs the script with no result callback;
                // below it, the script runs as a javascript: URL through the superclass loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(code, null);
                } else {
                    UrlWebView.super.loadUrl("javascript:" + code + ";");
                }
            }
        });
    }

}
