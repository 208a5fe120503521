/*
 * Activity that shows one page, named by the page_action intent extra, in its own web view.
 * createContentView builds a frame layout that holds a FlipperLayout. initData then adds a
 * TemplateWebView to that flipper and asks the IPU client to open the page in it. The layout
 * becomes the content view only when the web view finishes loading, so nothing is shown before
 * then.
 */
package com.ai.ipu.func;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.TemplateWebViewEvent;
import com.ai.ipu.mobile.frame.template.TemplateWebView;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

public class OpenBusPageActivity  extends IpuMobileActivity{

    private static final String PAGE_ACTION = "page_action";
    private String page_name; // 页面的名称
    private TemplateWebView webView;
    protected FlipperLayout flipperLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // flipperLayout is assigned only in createContentView, so that method must have run before
        // this call, or addNextView fails on null.
        initData();
    }

    private void initData() {
        page_name = this.getIntent().getStringExtra(PAGE_ACTION);
        // The web view must be in the flipper before openPage runs, since the page opens in the
        // current view, which getCurrentWebView reports as this webView.
        initWebview();
        // 在当前视图(flipper中的webView)中打开页面
        getIpuMobileClient().execute("openPage", new Object[]{page_name, "null", false});
    }

    private void initWebview() {
        webView = new TemplateWebView(OpenBusPageActivity.this){
            @Override
            protected void initialize() {
                setWebViewClient(new IpuWebViewClient(ipumobile, new TemplateWebViewEvent(ipumobile) {
                    @Override
                    public void loadingFinished(WebView view, String url) {
                        // This runs on every finished load, so each later load sets mainLayout as
                        // the content view again.
                        OpenBusPageActivity.this.setContentView(OpenBusPageActivity.this.mainLayout);
                    }
                }));
            }
        };
        webView.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
        this.getWebviewSetting().setWebViewStyle(webView);
        flipperLayout.addNextView(webView);
    }

    @Override
    protected ViewGroup createContentView() {
        this.mainLayout = LayoutUtil.createFrameLayout(OpenBusPageActivity.this);
        View view = createMainView();
        this.flipperLayout = (FlipperLayout) view;
        this.mainLayout.addView(view);
        return mainLayout;
    }


    /**
     * 获取页面的主view，返回类型是View<br>
     */
    protected View createMainView() {
        FlipperLayout flipperLayout = new FlipperLayout(OpenBusPageActivity.this);
        flipperLayout.setLayoutParams(ConstantParams
                .getFillParams(FrameLayout.LayoutParams.class, true));
        return flipperLayout;
    }
    @Override
    protected void error(Exception e) {

    }

    @Override
    public IpuWebView getCurrentWebView() {
        return webView;
    }

    @Override
    public FlipperLayout getFlipperLayout() {
        return flipperLayout;
    }
}
