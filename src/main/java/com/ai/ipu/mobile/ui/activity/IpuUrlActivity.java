/*
 * Shows a remote web page in a web view, under an optional top bar (back, close, refresh and a
 * "more" menu) styled from intent extras, and answers page file inputs with the camera or the
 * gallery. onCreate reads the extras and the screen size first. createContentView builds the views
 * through initView, and initListner and setParam, which use those views, run after super.onCreate.
 * A page file chooser stores its callback in mValueCallback or mValueCallbackAboveL and starts the
 * camera or the picker. onActivityResult then hands the result to that callback and clears it.
 * When the bar is hidden, a floating back button is added instead.
 */
package com.ai.ipu.mobile.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.client.MobileClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.impl.IpuWebViewEvent;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.CustUrlWebViewClient;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.ui.view.FloatButton;
import com.ai.ipu.mobile.ui.view.PopupMore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * h5容器activity
 *
 */
public class IpuUrlActivity extends NetMobileActivity implements OnClickListener {

    /**
     * Config key read by allowAllWebPermission; a value of "true" in any case makes the page's
     * permission requests be granted in full.
     */
    public static final String GRANT_WEB_PERMISSIONS = "url_grant_permissions";
    /**
     * Extra key under which closeUrl stores a non-null result string.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_DATA = "data";
    public static final int ERROR_CODE = -1;
    public static final int SUCCESS_CODE = 1;
    private static final String STRING = "string";
    private static final String COLOR = "color";
    private static final String DRAWABLE = "drawable";
    /**
     * Request codes passed by toCamera and toPicture to startActivityForResult and matched again
     * in onActivityResult.
     */
    private static int CAMERA_REQUEST_COEDE = 101;
    private static int PIC_REQUEST_CODE = 102;
    /**
     * From the "isShowTopBar" extra, default true; false hides topbar and adds the float button in
     * onCreate.
     */
    private boolean isShowTopBar;
    private String url;

    /**
     * Pending callback from the openFileChooser path, which takes a single Uri; it is set to null
     * once answered, so each request is answered once.
     */
    protected ValueCallback<Uri> mValueCallback;
    /**
     * Pending callback from onShowFileChooser; when both are set, onActivityResult and the cancel
     * button answer this one first.
     */
    protected ValueCallback<Uri[]> mValueCallbackAboveL;
    /**
     * File Uri that toCamera passes as EXTRA_OUTPUT; onActivityResult delivers it when the camera
     * returns RESULT_OK.
     */
    private Uri imgUri;

    protected ProgressBar loadingBar;

    protected View topbar;
    protected TextView tvTitle;
    protected TextView btnMore;
    protected TextView btnClose;
    protected TextView btnRefresh;
    protected TextView btnBack;

    protected PopupMore popupMore;
    /**
     * Album/camera/cancel sheet, created on first use in showBottomPicHint and reused afterwards.
     */
    protected PopupWindow bottomPic;

    private String title;
    /**
     * Raw "buttons" extra, passed unchanged to popupMore.initItems.
     */
    private String buttons;
    private String topbarbg;
    private String textColor;
    private String iconColor;
    private int topbarHeight;
    private int screenWidth;
    private int screenHeight;
    private Intent intent;
    /**
     * Per-position hide flags in the fixed order back, close, refresh, more; may be null when the
     * extra is absent.
     */
    boolean[] hideIcons;
    /**
     * Holds the web views; getCurrentWebView and onBackPressed both work on its current view.
     */
    private FlipperLayout flipperLayout;

    /** 悬浮窗 */
    private FloatButton floatButton;

    /**
     * screenWidth is read before super.onCreate because initPopup, reached from initView, sizes
     * the popup from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initParam();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        initListner();
        setParam();
        if (!isShowTopBar) {// 不显示顶部bar，则显示悬浮窗用于返回
            // Posting to netWebView defers addContentView to a later pass of the UI thread; -1 is
            // MATCH_PARENT, so the float button's layer covers the window.
            netWebView.post(new Runnable() {
                @Override
                public void run() {
                    addContentView(createFloatButton(), new LinearLayout.LayoutParams(-1, -1));
                }
            });
        }
    }

    /**
     * Returns the layout that initView inflated and filled.
     */
    @Override
    protected ViewGroup createContentView() {
        initView();
        return mainLayout;
    }

    /**
     * Fixed test values; url is taken from the web view's current address.
     */
    protected void initTestParam() {
        url = netWebView.getUrl();
        title = "这是titile";
        topbarbg = "white";
        textColor = "gray";
    }

    @Override
    protected void loadHomePage() {
        this.getCurrentWebView().loadRemoteUrl(url);
    }

    /**
     * Extras that isNull treats as missing (null, empty or "null") fall back to defaults: an empty
     * title, a white bar, and black text and icons. buttons and hideIcons stay null when absent.
     */
    protected void initParam() {
        intent = this.getIntent();
        url = intent.getStringExtra("url");
        isShowTopBar = intent.getBooleanExtra("isShowTopBar", true);
        title = isNull(intent.getStringExtra("title")) ? "" : intent.getStringExtra("title");
        topbarbg = intent.getStringExtra("topbarbg");
        textColor = intent.getStringExtra("textcolor");
        iconColor = intent.getStringExtra("iconcolor");
        if (isNull(topbarbg)) {
            topbarbg = "#FFFFFF";
        }
        if (isNull(textColor)) {
            textColor = "#000000";
        }
        if (isNull(iconColor)) {
            iconColor = "#000000";
        }
        buttons = intent.getStringExtra("buttons");
        hideIcons = intent.getBooleanArrayExtra("isHideIcons");
    }

    /**
     * @Title setParam
     * @Description 设置标题的背景和文字颜色
     */
    private void setParam() {
        // Hiding the bar here leaves the float button added in onCreate as the only way back
        // besides the back key.
        if (!isShowTopBar) {
            topbar.setVisibility(View.GONE);
        }
        if (!isNull(textColor)) {// 文字颜色
            // Both text colors and icon colors go through parseColor, so each may be a color
            // string or the name of a color resource.
            int color = parseColor(textColor);
            tvTitle.setTextColor(color);
            popupMore.setTextColor(color);
        }
        if (!isNull(iconColor)) {
            int color = parseColor(iconColor);
            btnRefresh.setTextColor(color);
            btnMore.setTextColor(color);
            btnClose.setTextColor(color);
            btnBack.setTextColor(color);
        }
        tvTitle.setText(title);
        if (!isNull(topbarbg)) {// 背景颜色
            int color = parseColor(topbarbg);
            topbar.setBackgroundColor(color);
            popupMore.setBackGroundColor(color);
        }
        // A single visible item puts its icon on btnMore, and onClick runs that item directly.
        // With zero items btnMore is made invisible and narrowed to width 0, so it keeps no space
        // in the bar.
        popupMore.initItems(buttons); // 初始化更多按钮
        if (popupMore.getVisableItemCount() == 1) { // 如果只有一个按钮则直接显示在更多按钮上
            String icon = popupMore.getOnlyIcon();
            if (icon != null) {
                btnMore.setText(icon);
            }
        }
        else if (popupMore.getVisableItemCount() == 0) { // 如果没有按钮则隐藏掉
            btnMore.setVisibility(View.INVISIBLE);
            btnMore.setWidth(0);
        }
        // An absent or empty flag array leaves all four buttons as the layout defines them.
        if (hideIcons != null && hideIcons.length > 0) {
            controlBtnsToShow();
        }
    }

    /** 根据参数控制按钮的显示 */
    private void controlBtnsToShow() {
        // Index i of hideIcons applies to objs[i]. For example {false, true} shows back and hides
        // close, and refresh and more stay as they were, because only indexes below
        // hideIcons.length are touched.
        TextView[] objs = new TextView[] { btnBack, btnClose, btnRefresh, btnMore };
        for (int i = 0; i < hideIcons.length; i++) {
            if (hideIcons[i]) {
                objs[i].setVisibility(View.INVISIBLE);
            }
            else {
                objs[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 先用Color.parseColor方式获取字体颜色
     * 如果失败则用getResources().getColor(getR(str, COLOR))方式获取
     */
    private int parseColor(String str) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
        // otherwise. The string is then looked up as a color resource name in this package. A name
        // with no such resource makes getR return 0, and getColor then throws
        // Resources.NotFoundException.
        int colorInt;
        try {
            colorInt = Color.parseColor(str);
        }
        catch(IllegalArgumentException e) {
            colorInt = getResources().getColor(getR(str, COLOR));
        }
        return colorInt;
    }

    /**
     * Inflates activity_ipuurl and appends a filling FlipperLayout below its bar. netWebView
     * becomes the flipper's first, current view. initPopup comes last and relies on screenWidth
     * having been set in onCreate.
     */
    protected void initView() {
        mainLayout = (ViewGroup)View.inflate(this, R.layout.activity_ipuurl, null);
        btnBack = (TextView)mainLayout.findViewById(R.id.btn_url_back);
        btnMore = (TextView)mainLayout.findViewById(R.id.btn_url_more);
        btnClose = (TextView)mainLayout.findViewById(R.id.btn_close);
        btnRefresh = (TextView)mainLayout.findViewById(R.id.btn_refresh);
        tvTitle = (TextView)mainLayout.findViewById(R.id.tv_url_title);
        topbar = mainLayout.findViewById(R.id.topbar_url);
        loadingBar = (ProgressBar)mainLayout.findViewById(R.id.url_webload_bar);

        flipperLayout = new FlipperLayout(this);
        flipperLayout.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class, true));
        mainLayout.addView(flipperLayout);

        // createNetWebView also assigns netWebView itself; the return value is stored again here.
        netWebView = createNetWebView();
        netWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // addNextView followed by showNextView makes the web view the current view, which
        // getCurrentWebView returns.
        flipperLayout.addNextView(netWebView);
        flipperLayout.showNextView();
        initPopup();
    }

    /**
     * 创建NetWebView
     */
    @Override
    protected NetWebView createNetWebView() {
        // The anonymous NetWebView installs a CustUrlWebViewClient whose event replaces a failed
        // page with a short error page. onTimeOut reports timeouts through the same client's
        // onReceivedError.
        netWebView = new NetWebView(this) {

            private IpuWebViewClient webViewClient;

            @Override
            protected void initialize() {
                IpuWebViewEvent event = new IpuWebViewEvent(ipumobile) {
                    @Override
                    public void loadingError(final WebView webview, final int errorCode, final String description,
                            final String failingUrl) {
                        super.loadingError(webview, errorCode, description, failingUrl);
                        // loadData is run through runOnUiThread, so the error page is loaded on
                        // the UI thread whichever thread reports the error.
                        IpuUrlActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For failingUrl "u", errorCode -2 and description "d", this
                                // builds "<h1>u 打开出错<h1><p>errorCode:-2</p><p>d</p>".
                                String html = "<h1>" + failingUrl + " 打开出错<h1>" + "<p>" + "errorCode:" + errorCode + "</p><p>"
                                        + description + "</p>";

                                webview.loadData(html, "text/html; charset=UTF-8", "UTF-8");
                            }
                        });

                    }
                };

                webViewClient = new CustUrlWebViewClient(ipumobile, event);
                setWebViewClient(webViewClient);
            }

            @Override
            protected void onTimeOut(IpuWebView webView, int errorCode, String description, String failingUrl) {
                webViewClient.onReceivedError(webView, errorCode, description, failingUrl);
            }
        };
        return netWebView;
    }

    private View createFloatButton() {
        // The button is kept in floatButton and uses the button_back drawable.
        floatButton = new FloatButton(this.getWindow(), this, R.drawable.button_back);
        floatButton.setOnClickListener(onFloatClickListener);
        return floatButton;
    }

    /**
     * The confirm dialog's ok event finishes the activity; the page stays open otherwise.
     */
    private OnClickListener onFloatClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new ConfirmDialog(IpuUrlActivity.this.getActivity(), "返回主应用", null) {
                @Override
                protected void okEvent() {
                    IpuUrlActivity.this.finish();
                }
            }.show();
        }
    };

    /**
     * Installs CameraWebClient as the chrome client; the WebviewSetting made in initialize calls
     * this after the base web view client is set.
     */
    protected void setWebViewClient() {
        netWebView.setWebChromeClient(new CameraWebClient());
    }

    @Override
    public FlipperLayout getFlipperLayout() {
        return flipperLayout;
    }

    /**
     * @Title initListner
     * @Description 初始化按钮的点击事件
     */
    protected void initListner() {
        // Each of the four buttons goes to onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_url_back) {
            if (this.netWebView.canGoBack()) {// 返回上一页
                this.netWebView.goBack();
            }
            else {// 关闭页面
                this.finish();
            }
        }
        else if (v.getId() == R.id.btn_url_more) {
            // With more than one visible item the dropdown opens; otherwise the single item's
            // action runs at once.
            if (popupMore.getVisableItemCount() > 1) {
                showPopup();
            }
            else {
                popupMore.performClickOnlyItem();
            }
        }
        else if (v.getId() == R.id.btn_close) {
            this.finish();
        }
        else if (v.getId() == R.id.btn_refresh) {
            this.netWebView.reload();
        }
    }

    protected void initPopup() {
        // Builds the popup only once, so repeated calls from showPopup reuse it; screenWidth / 4
        // gives 270 on a screen 1080 px wide.
        if (popupMore == null) {
            popupMore = new PopupMore(IpuUrlActivity.this, LayoutParams.WRAP_CONTENT, screenWidth / 4);
            popupMore.setListener(new PopupMore.ListenerItem() {

                @Override
                public void share() {
                    // Shares the current page address as plain text through the system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, IpuUrlActivity.this.netWebView.getUrl());
                    startActivity(Intent.createChooser(shareIntent, "分享到："));
                    IpuUrlActivity.this.popupMore.dismiss();
                }

                @Override
                public void search() {
                    toastCenter("暂未实现");
                    IpuUrlActivity.this.popupMore.dismiss();
                }

                @Override
                public void refresh() {
                    IpuUrlActivity.this.netWebView.reload();
                    IpuUrlActivity.this.popupMore.dismiss();
                }

                @Override
                public void copyLink() {
                    // Puts the current page address on the clipboard under the label "url".
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("url", IpuUrlActivity.this.netWebView.getUrl()));
                    toastCenter("已复制网址");
                    IpuUrlActivity.this.popupMore.dismiss();
                }

                @Override
                public void close() {
                    IpuUrlActivity.this.finish();
                    IpuUrlActivity.this.popupMore.dismiss();
                }
            });
        }

    }

    /**
     * The popup is made focusable so its content view gets focus; losing focus dismisses it. It
     * opens below btnMore, 10 px lower.
     */
    protected void showPopup() {
        initPopup();
        View contentView = popupMore.getContentView();
        contentView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    popupMore.dismiss();
                }
            }
        });

        popupMore.setFocusable(true);

        popupMore.showAsDropDown(btnMore, 0, 10);
    }

    /**
     * Camera results deliver imgUri, the file toCamera asked the camera to write, and gallery
     * results deliver data.getData(). Each answered callback is cleared so the page can open a new
     * chooser. A result with no pending callback only shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_COEDE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mValueCallbackAboveL != null) {
                    mValueCallbackAboveL.onReceiveValue(new Uri[] { imgUri });
                    mValueCallbackAboveL = null;
                }
                else if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(imgUri);
                    mValueCallback = null;
                }
                else {
                    Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                if (mValueCallbackAboveL != null) {
                    // FileChooserParams.parseResult turns the non-OK result code and data into the
                    // value handed back to the page.
                    mValueCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    mValueCallbackAboveL = null;
                }
                else if (mValueCallback != null) {
                    // 取消拍照：照片文件并未生成
                    mValueCallback.onReceiveValue(null);
                    mValueCallback = null;
                }
                else {
                    Toast.makeText(this, "拍照失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (requestCode == PIC_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The Uri of the image chosen in the ACTION_PICK gallery.
                Uri result = data.getData();
                if (mValueCallbackAboveL != null) {
                    mValueCallbackAboveL.onReceiveValue(new Uri[] { result });
                    mValueCallbackAboveL = null;
                }
                else if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(result);
                    mValueCallback = null;
                }
                else {
                    Toast.makeText(this, "照片数据获取失败！", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Answering with null ends the pending chooser request with no file.
                if (mValueCallbackAboveL != null) {
                    mValueCallbackAboveL.onReceiveValue(null);
                    mValueCallbackAboveL = null;
                }
                else if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(null);
                    mValueCallback = null;
                }
            }
        }
    }

    /**
     * 获得R文件中的属性值
     * 
     * @Title getR
     * @param name 属性名称
     * @param type 属性类型:drawable,color,string
     */
    private int getR(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * 字符串判空
     * 
     * @Title isNull
     */
    private boolean isNull(String str) {
        // For example null, "", "null" and "NULL" all count as missing.
        if (TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str)) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: flipper views are backed out first, then the page history, and only then
        // is the activity closed.
        if (this.flipperLayout.isCanBack()) {
            flipperLayout.back();
            return;
        }
        if (this.getCurrentWebView().canGoBack()) {// 返回上一页
            this.getCurrentWebView().goBack();
        }
        else {// 关闭页面
            onResultCallback();
            // closeUrl(null) sets result status 1 (SUCCESS_CODE) with no result Intent and
            // finishes.
            this.closeUrl(null);
        }
    }

    private void onResultCallback() {

    }

    @Override
    public IpuWebView getCurrentWebView() {
        // Returns whichever view flipperLayout currently shows, cast to IpuWebView.
        return (IpuWebView)flipperLayout.getCurrView();
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Replaces the WebviewSetting from super.initialize with one that also enables third-party
        // cookies, DOM storage and network images, allows mixed content, and adds the camera
        // chrome client.
        webviewSetting = new WebviewSetting(this) {

            /**
             * 设置WebView的样式 例如js交互，cookie共享等等
             */
            @Override
            public void setWebViewStyle(WebView webView) {
                super.setWebViewStyle(webView);
                setAcceptThirdPartCookies(webView);
            }

            /**
             * 设置WebView的其他样式
             */
            @Override
            protected void setWebViewCommon(WebSettings webSettings) {
                super.setWebViewCommon(webSettings);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBlockNetworkImage(false);
                // setMixedContentMode exists from API 21; ALWAYS_ALLOW lets HTTPS pages load HTTP
                // subresources.
                if (Build.VERSION.SDK_INT >= 21) {
                    webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            }

            /**
             * 设置WebViewClient后再设置带拍照选图功能的WebChromeClient
             */
            @Override
            protected void setWebViewClient(WebView webView) {
                super.setWebViewClient(webView);
                IpuUrlActivity.this.setWebViewClient();
            }

        };
    }

    private void setAcceptThirdPartCookies(WebView webView) {
        // setAcceptThirdPartyCookies exists from API 21; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Chrome client that drives loadingBar, routes page file choosers to the camera or the album
     * sheet, and filters page permission requests.
     */
    public class CameraWebClient extends MobileClient {

        public CameraWebClient() {
            super(IpuUrlActivity.this);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A value of 100 hides the bar; any other value shows it at that progress, so 40 shows
            // it at 40.
            if (newProgress == 100) {
                loadingBar.setVisibility(View.GONE);
            }
            else {
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.setProgress(newProgress);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // The one-argument form always goes straight to the camera.
            mValueCallback = valueCallback;
            toCamera();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mValueCallback = valueCallback;
            // A non-empty capture value opens the camera; otherwise the album/camera/cancel sheet
            // lets the user choose.
            if (capture != null && !capture.isEmpty()) {
                toCamera();
            }
            else {
                showBottomPicHint();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that filePathCallback will be answered, here in
            // onActivityResult or by the sheet's cancel button.
            mValueCallbackAboveL = filePathCallback;
            if (fileChooserParams.isCaptureEnabled()) {
                toCamera();
            }
            else {
                showBottomPicHint();
            }
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Without the config flag, only microphone and camera capture are granted. For
            // example, a request for VIDEO_CAPTURE and PROTECTED_MEDIA_ID grants VIDEO_CAPTURE
            // alone.
            if (allowAllWebPermission()) {
                request.grant(request.getResources());
            }
            else {
                ArrayList<String> grantPermissions = new ArrayList<>();
                String[] requestPermissions = request.getResources();
                for (String requestPermission : requestPermissions) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(requestPermission)
                        || PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(requestPermission)) {
                        grantPermissions.add(requestPermission);
                    }
                }
                request.grant(grantPermissions.toArray(new String[0]));
            }
        }
    }

    /**
     * 最简单的关闭方式
     */
    public void closeUrl(String result) {
        // Closes with result status 1, the value of SUCCESS_CODE.
        closeUrl(result, 1);
    }

    public void closeUrl(String result, int resultStatus) {
        Intent it = null;
        // A null result sets no Intent, so the caller receives only the status.
        if (result != null) {
            it = new Intent();
            it.putExtra(KEY_RESULT, result);
        }
        setResult(resultStatus, it);
        this.finish();
    }

    /**
     * 是否授予网页请求的全部权限，默认为否
     */
    private boolean allowAllWebPermission() {
        // A missing value, or anything other than "true" in any case, leaves the filter in
        // onPermissionRequest on.
        String value = MobileConfig.getInstance().getConfigValue(GRANT_WEB_PERMISSIONS);
        return "true".equalsIgnoreCase(value);
    }

    private void toPicture() {
        // Opens the gallery of external images; the pick comes back under PIC_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PIC_REQUEST_CODE);
    }

    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the img directory under the app's sdcard path if needed. The file is named from
        // the time in yyyyMMdd_HHmmss form plus ".jpg", and its Uri is kept in imgUri for
        // onActivityResult.
        String path = IpuAppInfo.getSdcardAppPath() + "/img";
        File file = new File(path);
        if (!new File(path).exists()) {
            file.mkdirs();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imgename = simpleDateFormat.format(new Date()).toString() + ".jpg";
        File imgFile = new File(path + File.separator + imgename);
        imgUri = Uri.fromFile(imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, CAMERA_REQUEST_COEDE);
    }

    protected void showBottomPicHint() {
        // The sheet is built once; later calls only show it again.
        if (bottomPic == null) {
            bottomPic = new PopupWindow(this);
            View view = View.inflate(this, R.layout.bottom_hint, null);
            TextView tvPic = (TextView)view.findViewById(R.id.bottom_album);
            TextView tvCamera = (TextView)view.findViewById(R.id.bottom_camera);
            TextView tvCancel = (TextView)view.findViewById(R.id.bottom_cancel);

            tvPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPicture();
                    bottomPic.dismiss();
                }
            });
            tvCamera.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toCamera();
                    bottomPic.dismiss();
                }
            });
            // Cancel dismisses the sheet and answers the pending chooser with null, the
            // L-and-above callback first.
            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPic.dismiss();
                    if (mValueCallbackAboveL != null) {
                        mValueCallbackAboveL.onReceiveValue(null);
                        mValueCallbackAboveL = null;
                    }
                    else if (mValueCallback != null) {
                        mValueCallback.onReceiveValue(null);
                        mValueCallback = null;
                    }
                }
            });

            bottomPic.setContentView(view);
            bottomPic.setAnimationStyle(R.style.Popup_share);
            bottomPic.setHeight(LayoutParams.WRAP_CONTENT);
            // screenWidth / 1 makes the sheet as wide as the screen.
            bottomPic.setWidth(screenWidth / 1);
            bottomPic.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.share_share_util));
        }

        // Shown unfocusable, at the bottom centre of the window that holds topbar.
        bottomPic.setFocusable(false);
        bottomPic.showAtLocation(topbar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void toastCenter(CharSequence charSequence) {
        // Short toast centred on the screen instead of at the default position.
        Toast toast = Toast.makeText(IpuUrlActivity.this, charSequence, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
