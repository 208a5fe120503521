/*
 * Plugin that renders page templates into web views and shows a loading dialog. openPage resolves
 * a page's data through BizManager and passes it, or the caller's parameters, to openTemplate.
 * openTemplate renders the configured template with Mustache, may append a saved snippet, and
 * loads the HTML on the UI thread into a TemplateWebView: either a new one added to the flipper
 * layout or the current one. loadingStart and loadingStop share one dialog, created on first use.
 */
package com.ai.ipu.mobile.plugin;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.template.TemplateWebView;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import org.json.JSONArray;

/**
 * 界面插件：打开模板页面，加载提示
 */
public class MobileUI extends Plugin {

    /**
     * Created on the first loadingStart and reused by later calls.
     */
    private ProgressDialog loadingDialog;

    public MobileUI(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * 打开页面
     * <p>参数1：页面名；参数2：页面参数(JSON，可为null)；参数3：是否在新视图中打开，默认true</p>
     */
    public void openPage(JSONArray params) throws Exception {
        String pageAction = params.getString(0);
        String data = params.optString(1, null);
        // A missing third parameter opens the page in a new view.
        boolean isNewView = params.optBoolean(2, true);
        openPage(pageAction, isNull(data) ? null : new DataMap(data), isNewView);
        // Replies with the page name once the load has been posted to the UI thread.
        callback(pageAction);
    }

    /**
     * 在新视图中打开页面
     */
    public void openPage(String pageAction, IData params) throws Exception {
        openPage(pageAction, params, true);
    }

    private void openPage(String pageAction, IData params, boolean isNewView) throws Exception {
        // 页面配置了数据动作时，以页面参数执行动作取得页面数据
        IData data = BizManager.execute(ipumobile, ServerPageConfig.getData(pageAction), params);
        // When the action yields no data, the caller's parameters are rendered instead.
        openTemplate(pageAction, data != null ? data : params, isNewView);
    }

    /**
     * 以数据渲染页面的模板，显示在TemplateWebView中
     *
     * @param pageAction 页面名
     * @param data       模板数据
     * @param isNewView  true时新建视图压入页面栈，false时在当前视图(启动时为第一个视图)中显示
     */
    public void openTemplate(final String pageAction, IData data, final boolean isNewView) throws Exception {
        final String template = ServerPageConfig.getTemplate(pageAction);
        if (isNull(template)) {
            IpuMobileUtility.error(Messages.NO_TEMPLATE + ":" + pageAction);
        }
        // 配置insertSnippet时，页面带上保存的代码片段(如changeTextSize的字体大小脚本)
        final String html = MustacheTemplateEngine.render(template, data)
                + (Boolean.valueOf(MobileConfig.getInstance().getConfigValue("insertSnippet", "false"))
                        ? SharedPrefUtil.get("IpuSharedPre", "code_snippet") : "");
        // The base URL is the template's own location under the template base path, so relative
        // links in the page resolve from there.
        final String baseUrl = "file://" + FileUtil.connectFilePath(TemplateManager.getBasePath(), template);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlipperLayout flipperLayout = ipumobile.getFlipperLayout();
                TemplateWebView webView;
                if (isNewView) {
                    // A new view is tagged with the page name and styled, then added as the next
                    // view of the flipper layout.
                    webView = new TemplateWebView(ipumobile);
                    webView.setTag(pageAction);
                    webView.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
                    ipumobile.getWebviewSetting().setWebViewStyle(webView);
                    flipperLayout.addNextView(webView);
                } else {
                    View view = flipperLayout.getCurrView();
                    // Before any page is shown there is no current view, so the layout's next view
                    // is used; either one must be a TemplateWebView for the cast.
                    webView = (TemplateWebView) (view != null ? view : flipperLayout.getNextView());
                    flipperLayout.refreshTag(webView, pageAction);
                }
                // Loaded with the configured encoding and no history URL.
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", MobileConfig.getInstance().getEncode(), null);
            }
        });
    }

    /**
     * 显示加载提示框，参数1：提示信息
     */
    public void loadingStart(JSONArray params) throws Exception {
        final String message = params == null ? null : params.optString(0, null);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(context);
                    // Not cancellable, so only loadingStop dismisses it.
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(isNull(message) ? "加载中..." : message);
                loadingDialog.show();
            }
        });
    }

    /**
     * 关闭加载提示框
     */
    public void loadingStop(JSONArray params) throws Exception {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog exists yet or it is already hidden.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
