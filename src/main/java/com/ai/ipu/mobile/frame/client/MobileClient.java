/*
 * Routes WebView file-input and JS dialog requests to the hosting IpuMobileActivity. Each chooser
 * path first stores the page's callback on the activity. chooseFile then starts an
 * ACTION_GET_CONTENT chooser under FILE_REQUEST_CODE, so the activity holds the callback that the
 * picked file must reach. When the context is not an IpuMobileActivity, the request is declined.
 * Alert and confirm results are also handed to the activity before the default dialog handling
 * runs.
 */
package com.ai.ipu.mobile.frame.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.ui.HintUtil;

/**
 * 框架WebChromeClient：页面选择文件、JS弹框
 */
public class MobileClient extends WebChromeClient {

    /**
     * Usually the Activity that owns the WebView; the file chooser and JsResult handoff work only
     * when it is an IpuMobileActivity.
     */
    protected Context context;

    public MobileClient(Context context) {
        this.context = context;
    }

    /**
     * 界面是否仍在运行(未结束、未销毁)
     */
    public static boolean isActivityrunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // Android 3.0以下
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // A call with no accept type asks for any file type.
        openFileChooser(valueCallback, "*/*", null);
    }

    // Android 3.0 - 4.4
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (context instanceof IpuMobileActivity) {
            ((IpuMobileActivity) context).setValueCallback(valueCallback);
            chooseFile(acceptType);
        } else {
            // Completes the request with no file at once, so the page's file input is not left
            // waiting.
            valueCallback.onReceiveValue(null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (!(context instanceof IpuMobileActivity)) {
            // Returning false leaves the request to the WebView's default handling, and this
            // client does not keep the callback.
            return false;
        }
        ((IpuMobileActivity) context).setValueCallbackAboveL(filePathCallback);
        String[] types = params == null ? null : params.getAcceptTypes();
        chooseFile(types == null || types.length == 0 || types[0].isEmpty() ? "*/*" : types[0]);
        return true;
    }

    /**
     * Precondition: context is an IpuMobileActivity, as both callers check; the cast below would
     * throw otherwise.
     */
    private void chooseFile(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        IpuMobileActivity activity = (IpuMobileActivity) context;
        // If no app can handle the intent, the user is shown a hint instead of the call failing.
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), IpuMobileActivity.FILE_REQUEST_CODE);
        } catch (Exception e) {
            HintUtil.tip(activity, IpuMobileActivity.FILECHOOSER_NOT_FOUND);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        keepJsResult(result);
        // The superclass returns false, so the WebView still shows its default dialog; the result
        // is only recorded here.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        keepJsResult(result);
        return super.onJsConfirm(view, url, message, result);
    }

    // 界面关闭时取消未应答的JS弹框
    private void keepJsResult(JsResult result) {
        if (context instanceof IpuMobileActivity) {
            ((IpuMobileActivity) context).setJsResult(result);
        }
    }
}
