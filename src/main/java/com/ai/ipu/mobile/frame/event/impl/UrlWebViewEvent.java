/*
 * Handles page-load callbacks for a UrlWebView. On finish or error it calls loadOver on the view,
 * and on finish it interrupts any thread that IpuThreadManager holds under that URL. On error, if
 * overtime retry is enabled, it posts message 2 to a Handler, which shows a dialog whose button
 * reloads the webView. The Handler is built without a looper argument, so it runs on the looper of
 * the thread that creates this object.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.ai.ipu.basic.thread.IpuThreadManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.webview.UrlWebView;
import com.ai.ipu.mobile.util.Messages;

public class UrlWebViewEvent implements IWebViewEvent {

    private Activity context;
    private UrlWebView webView;

    protected AlertDialog.Builder retryDialog;

    public UrlWebViewEvent(Activity context, UrlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void loadingStart(WebView view, String url) {

    }

    @Override
    public void loadingFinished(WebView view, String url) {
        // The cast means callbacks must come from a UrlWebView; any other WebView throws
        // ClassCastException.
        UrlWebView wv = (UrlWebView) view;
        wv.loadOver();
        //通知等待该url的线程，取消其等待
        Thread thread = IpuThreadManager.getInstance().getThread(url);
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void loadingError(WebView view, int errorCode, String description, String failingUrl) {
        UrlWebView wv = (UrlWebView) view;
        wv.loadOver();
        if (MobileConfig.getInstance().isOvertimeRetry()) {
            this.sendHandler(2, failingUrl);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    private void sendHandler(int what, Object o) {
        Message m = new Message();
        m = Message.obtain(handler, what, o);
        handler.sendMessage(m);
    }

    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 2 is the only message acted on; any other code is ignored.
            if (msg.what == 2) {
                retryReloadUrl();
            }
        }
    };

    /**
     * 请求页面超时提示是否需要重新发起请求
     */
    protected void retryReloadUrl() {
        // The builder is created once and reused, and its positive button is set again on each
        // retry.
        if (null == retryDialog) {
            retryDialog = new AlertDialog.Builder(context).setMessage(Messages.NETWORK_UNSTABLE);
        }
        retryDialog.setPositiveButton(Messages.TRY_AGAIN, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloads the webView given to the constructor, not the view passed to
                // loadingError.
                webView.reload();
            }
        });
        retryDialog.show();
    }
}
