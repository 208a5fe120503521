/*
 * Base class for JS-callable plugins, bound to one IIpuMobile screen and its Activity. The JS
 * callback name set before a call is used by callback and error to run IpuMobile.callback.success
 * or .error in the screen's current WebView. The callback and result strings are escaped for
 * single-quoted JS. Activity results, permission results and lifecycle events reach subclasses
 * through no-op hooks. startActivityForResult and exceptionInThread send requests and errors back
 * through the screen and its plugin manager.
 */
package com.ai.ipu.mobile.frame.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.webview.IpuWebView;

import org.json.JSONArray;

/**
 * 插件基类：页面通过JS桥调用其(JSONArray)方法，结果经callback/error回到页面的JS回调
 */
public abstract class Plugin {

    protected final String TAG = getClass().getSimpleName();

    protected IIpuMobile ipumobile;

    protected Activity context;

    /**
     * One name per plugin instance, so a later setCallback replaces the target of any earlier
     * pending call.
     */
    private String callback;

    public Plugin(IIpuMobile ipumobile) {
        setIpuMobile(ipumobile);
    }

    /**
     * 切换插件所在的界面
     */
    public void setIpuMobile(IIpuMobile ipumobile) {
        this.ipumobile = ipumobile;
        // A null screen leaves context null as well.
        this.context = ipumobile == null ? null : ipumobile.getActivity();
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    protected String getCallback() {
        return callback;
    }

    /**
     * 成功回调页面
     */
    public void callback(String result) {
        String name = getCallback();
        // With no callback name set, the result is dropped and no JS runs.
        if (name != null) {
            executeJs("IpuMobile.callback.success('" + escapeJs(name) + "', '" + escapeJs(result) + "');");
        }
    }

    /**
     * 失败回调页面
     */
    public void error(String message) {
        String name = getCallback();
        if (name != null) {
            executeJs("IpuMobile.callback.error('" + escapeJs(name) + "', '" + escapeJs(message) + "');");
        }
    }

    /**
     * 在当前WebView中执行JS
     */
    protected void executeJs(String js) {
        IpuWebView webView = ipumobile.getCurrentWebView();
        // Nothing runs when the screen has no current WebView.
        if (webView != null) {
            webView.executeJs(js);
        }
    }

    /**
     * 插件自建线程中出现的异常，按插件调用异常处理
     */
    protected void exceptionInThread(Exception e, String action, JSONArray args) {
        // Passes the current callback name, so the page's error callback can be reached from a
        // worker thread.
        ipumobile.getPluginManager().handlePluginException(e, action, args, getCallback());
    }

    protected boolean isNull(String str) {
        // Treats the literal text "null" as empty, alongside null and "".
        return str == null || "".equals(str) || "null".equals(str);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Sends the request through the screen along with this plugin instance.
        ipumobile.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** 转义放入JS单引号字符串中的内容 */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; e.g. it's becomes it\'s, and a newline becomes \n.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
