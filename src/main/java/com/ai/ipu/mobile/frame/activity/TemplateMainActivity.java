/*
 * Abstract launcher activity that drives app startup: it shows an optional loading page, obtains
 * storage permission, then runs a background update pass that fetches remote version data, offers
 * a client upgrade, copies bundled assets, sets the resource key and decides whether web resources
 * must be downloaded. The background work reports each step as an integer flag to rxObserver,
 * which acts on the main thread: 0 opens the client update dialog, 1 starts the resource update, 2
 * updates progress, 3 dismisses progress, 4 builds the main web view, 5 shows the main layout, and
 * 6 opens a retry dialog after a failed download. The update thread blocks on its own monitor
 * while the client upgrade dialog is open, and resumes only when the user declines a non-forced
 * upgrade. remoteVersions, filled on the update thread, is shared by the later dialogs and the
 * resource step. A license check also runs at creation.
 */
package com.ai.ipu.mobile.frame.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.app.AutoUpdate;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.app.SimpleUpdate;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.event.impl.TemplateWebViewEvent;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.frame.template.TemplateWebView;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.framework.R;
import com.ai.ipu.mobile.permission.PermissionExecutor;
import com.ai.ipu.mobile.res.assets.AssetsUtil;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.ai.ipu.mobile.ui.comp.dialog.IUpdateDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.ai.ipu.mobile.ui.comp.dialog.impl.DefaultUpdateDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.DynamicPermissionUtil;
import com.ai.ipu.mobile.util.IpuCountUtil;
import com.ai.ipu.mobile.util.IpuMobileException;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.MessageCodeUtil;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.ZipFileUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.wade.mobile.util.CpuArchitecture;

import dalvik.system.DexClassLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses customise startup through the protected hooks (dialog factories, isSystemDownload,
 * isHintWithUpdateRes, isSkipUpdateRes, getLoadingDialogStyle, getResKey, adClick); the update
 * flow itself is private and is started from onCreate and the permission callbacks.
 */
public abstract class TemplateMainActivity extends IpuMobileActivity {

    /**
     * Request code shared by the app-details settings screen and the permission results handled
     * below; results with any other code pass to the superclass untouched.
     */
    private static final int REQUEST_PERMISSION_SETTING = 1001;

    /**
     * Minimum time in milliseconds the loading page stays up, read once per instance from the
     * loading_time config entry (default 2000); a non-numeric value makes construction throw
     * NumberFormatException.
     */
    private long loadingTime = Long
            .parseLong(MobileConfig.getInstance().getConfigValue("loading_time", "2000"));

    /**
     * Holds the stacked page views; assigned in createContentView, so it is null until the content
     * view has been built.
     */
    protected FlipperLayout flipperLayout;

    /**
     * Created by updateRes and read by rxObserver flags 2 and 3; stays null until a resource
     * download starts.
     */
    private ProgressDialog updateResProgressDialog;

    /**
     * Remote version map from the getVersion request; written on the update thread in initVersion
     * and read afterwards by the client and resource dialogs, so it is null before that step
     * finishes.
     */
    protected IData remoteVersions;


    /**
     * Holds the string value of isForceUpdate, replaced by isAndroidForceUpdate when that key is
     * non-empty; only the exact text "true" forces the upgrade.
     */
    private String isForceUpdate;


    /**
     * Worker running the update pass; it doubles as the monitor that the thread waits on during
     * the client upgrade dialog and that cancelEvent notifies.
     */
    private Thread updateThread;

    // 广告的逻辑开始

    // 是否显示广告
    private boolean isShowAd = false;

    // 广告根目录
    private String adParentPath = IpuAppInfo.getSdcardAppPath() + File.separator + "adImage"
            + File.separator;
    // 广告网页url地址
    private String adUrl;
    // 广告图片地址
    private String adPath;

    /**
     * Three-second countdown built by createAdView and subscribed in showAd; it must be assigned
     * before showAd subscribes to it.
     */
    private Observable adObservable;
    /**
     * Updates the skip label on each tick and swaps to mainLayout when the count reaches zero.
     */
    private Consumer adConsumer;

    // 广告的逻辑结束

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base path must be set before any resource check and the loading page is shown at
        // once; the update pass is started here only when requestUngrantedPermissions returns
        // false, otherwise only the REQUEST_PERMISSION_SETTING handlers below start it.
        super.onCreate(savedInstanceState);
        initBasePath();
        try {
            loadingPage();
            if (!DynamicPermissionUtil.requestUngrantedPermissions(this)) {
                checkPermissionAndUpdate();
            }
        } catch (Exception e) {
            error(e);
        }
        // The license check runs after startup work has been launched, whatever its outcome, and
        // does not stop the update thread; a failed check only shows a dialog that finishes the
        // activity when clicked.
        verify();
    }

    /**
     * Asks for storage write permission through PermissionExecutor and starts the update pass once
     * it is granted; exceptions thrown while starting it go to error.
     */
    protected void checkPermissionAndUpdate() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        new PermissionExecutor(this) {
            @Override
            public void onPermissionsGranted() {
                try {
                    TemplateMainActivity.this.update();
                } catch (Exception e) {
                    TemplateMainActivity.this.error(e);
                }
            }

            // checked tells a plain refusal (false) from a "don't ask again" refusal (true); only
            // the former gets a retry dialog, the latter falls through to
            // toPermissionSettingCancel.
            @Override
            public void onPermissionsDenied(List<String> perms, boolean checked) {

                // 用户拒绝
                if (!checked) {
                    String title = TemplateMainActivity.this.getString(R.string.ipu_permission_dialog_title);
                    String content = TemplateMainActivity.this.getString(R.string.ipu_startup_need_permission);

                    // false描述用户拒绝
                    new ConfirmDialog(TemplateMainActivity.this, title, content) {
                        @Override
                        protected void okEvent() {
                            // Re-running execute with the same array reopens the system prompt, so
                            // the user can be asked repeatedly until granting or cancelling.
                            requestPermissionAgain();
                        }

                        @Override
                        protected void cancelEvent() {
                            TemplateMainActivity.this.permissionCancel();
                        }
                    }.show();
                    return;
                }

                // 用户选择了 禁止不再询问，引导用户手动打开权限
                TemplateMainActivity.this.toPermissionSettingCancel();
            }

            // Helper so the dialog can call the executor's own execute; it reuses the permissions
            // array captured from the enclosing method.
            void requestPermissionAgain() {
                execute(permissions);
            }
        }.execute(permissions);
    }

    /**
     * 去设置中打开权限，用户取消以后
     */
    protected void toPermissionSettingCancel() {
        // Default ends the app; subclasses can override this to keep the app running without the
        // permission.
        getIpuMobileClient().exitApp();
    }

    /**
     * 权限检查时用户取消
     */
    protected void permissionCancel() {
        // Default ends the app when the retry dialog is cancelled; subclasses can override this.
        getIpuMobileClient().exitApp();
    }

    /**
     * Final so subclasses cannot replace it. For REQUEST_PERMISSION_SETTING results, the first
     * denied entry opens a dialog offering the settings screen or ignoring; when every entry is
     * granted, or grantResults is empty, the update pass starts directly.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    ConfirmDialog confirmDialog = createPermissionFailedDialog();
                    confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
                        @Override
                        public void okEvent() {
                            Intent permissionsIntent = new Intent();
                            // 打开应用详情设置页
                            permissionsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // 获取你自己的包名
                            permissionsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            // Going to settings reuses the same request code, so returning lands
                            // in onActivityResult, which starts the update whatever the user
                            // changed.
                            startActivityForResult(permissionsIntent, REQUEST_PERMISSION_SETTING);
                        }

                        @Override
                        public void cancelEvent() {
                            try {
                                // Ignoring the missing permission still runs the update; failures
                                // here are only logged, not shown through error.
                                update();
                            } catch (Exception e) {
                                IpuMobileLog.e(TAG, e.getMessage());
                            }
                        }
                    });
                    confirmDialog.show();
                    // Return after the first denial so only one dialog is shown and update is not
                    // started twice.
                    return;
                }
            }

            try {
                update();
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Thin pass-through for subclasses that need extra runtime permissions later.
     */
    protected void requestUngrantedPermissions(String[] permissions) {
        DynamicPermissionUtil.requestUngrantedPermissions(this, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the app settings screen always restarts the update, regardless of
        // resultCode or which permissions were changed.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            try {
                update();
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dialog for flag 6; rxObserver attaches its own events, so any event set by an override is
     * replaced and only texts and buttons matter.
     */
    protected ConfirmDialog createResUpdateFailedDialog() {
        ConfirmDialog confirmDialog =
                new ConfirmDialog(this, "提示", "网络不好，资源更新中断，是否重试?", "重试", "取消");
        return confirmDialog;
    }

    /**
     * Dialog for a permission still denied on return from settings; onRequestPermissionsResult
     * replaces its event handler.
     */
    protected ConfirmDialog createPermissionFailedDialog() {
        ConfirmDialog confirmDialog =
                new ConfirmDialog(this, "提示", "部分权限未开启，可能会影响应用正常运行?", "去开启", "忽略");
        return confirmDialog;
    }

    @Override
    public void onBackPressed() {
        // Back first pops the page stack when the flipper allows it; only at the root is a close
        // confirmation shown.
        FlipperLayout flipperLayout = getFlipperLayout();
        if (flipperLayout != null) {
            if (flipperLayout.isCanBack()) {
                flipperLayout.back();
                return;
            }
        }
        getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
    }

    /**
     * 显示加载页面
     *
     * @throws NumberFormatException
     * @throws InterruptedException
     */
    protected void loadingPage() throws NumberFormatException, InterruptedException {
        // Nothing is set when the config has no loading page; the loading view is later replaced
        // by setContentView(mainLayout) at flag 5 or after the ad.
        String loadingPage = MobileConfig.getInstance().getLoadingPage();
        if (loadingPage != null) {
            TemplateWebView webView = new TemplateWebView(this);
            webView.loadUrl(loadingPage);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            setContentView(webView);
        }
    }

    /**
     * 检查版本和下载文件
     *
     * @throws Exception
     */
    private void update() throws Exception {
        // Runs the whole check on a worker thread. The Observable has no subscribeOn, so its
        // subscribe body executes on this worker while observeOn hands each flag to rxObserver on
        // the main thread.
        updateThread = new IpuThread("Update") {
            @Override
            protected void execute() throws Exception {
                Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                        // Start time for compensateLoading, so the loading page is shown for at
                        // least loadingTime overall.
                        long startTime = System.currentTimeMillis();

                        // 初始化配置版本
                        initVersion();

                        // ipu包比对
                        String clientVersion = getRemoteClientVersion();
                        // A newer remote client version pauses the pass: flag 0 opens the upgrade
                        // dialog on the main thread and this worker waits on its own monitor until
                        // a non-forced cancel notifies it.
                        boolean isUpdateClient = isUpdateClient(clientVersion);
                        if (isUpdateClient) {
                            isForceUpdate = remoteVersions.getString("isForceUpdate");
                            if (remoteVersions.containsKey("isAndroidForceUpdate")
                                    && !TextUtils.isEmpty(remoteVersions.getString("isAndroidForceUpdate"))) {
                                isForceUpdate = remoteVersions.getString("isAndroidForceUpdate");
                            }

                            emitter.onNext(0);
                            // wait must hold the monitor of updateThread; if the user accepts the
                            // upgrade or the app is killed, nothing notifies and the pass does not
                            // continue.
                            synchronized (updateThread) {
                                updateThread.wait();
                            }
                        }

                        // 初始化广告界面
                        initAd();
                        // 拷贝assets中的基础资源
                        copyAssetsRes();

                        // 初始化资源解密key
                        initResKey();

                        // 更新远程资源,比对远程和本地的版本号,相等不更新,不相等更新
                        boolean isUpdateRes = false;
                        // A missing or empty remote resourceVersion counts as changed, so the
                        // resource check always runs in that case; equal strings go straight to
                        // the missing-file check.
                        String remoteResVersion = remoteVersions.getString("resourceVersion");
                        String localResVersion = AppRecord.getResourceVersion();

                        if (remoteResVersion == null || remoteResVersion.isEmpty() || !remoteResVersion.equals(localResVersion)) {
                            isUpdateRes = true;
                        }

                        // No base directory means resources were never installed: the remote list
                        // is fetched and flag 1 always starts a download.
                        if (!FileUtil.checkDir(TemplateManager.getBasePath())) {
                            ResVersionManager.getRemoteResVersions();
                            // 第一次启动从这了开始更新资源, 基本路径不存在
                            emitter.onNext(1);
                        } else {

                            if (isUpdateRes) {
                                // A changed version still needs isUpdateResource to confirm that
                                // files differ; if none do, downloadResource is called with no
                                // emitter and startup goes on to flag 4.
                                if (ResVersionManager.isUpdateResource(ResVersionManager.getRemoteResVersions())) {
                                    emitter.onNext(1);
                                } else {
                                    TemplateManager.downloadResource(TemplateMainActivity.this, null);
                                    // 补偿加载时长
                                    compensateLoading(startTime);
                                    emitter.onNext(4);
                                }
                            } else {
                                // 资源版本号没变化,再来判定本地资源文件是否有缺失
                                if (ResVersionManager.isDefectResFile()) {
                                    emitter.onNext(1);
                                } else {
                                    // 补偿加载时长
                                    compensateLoading(startTime);
                                    emitter.onNext(4);
                                }
                            }
                        }

                    }
                });

                // Subscribing here runs the subscribe body synchronously on this worker; an
                // exception it throws reaches rxObserver.onError on the main thread.
                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(rxObserver);
            }

            @Override
            protected void error(Exception e) {
                // Errors thrown outside the Observable, by IpuThread itself, are routed to the
                // activity's error handler.
                TemplateMainActivity.this.error(e);
            }
        };
        updateThread.start();
    }

    @Override
    protected ViewGroup createContentView() {
        // mainLayout is a frame that holds the flipper; it is swapped into the window only at flag
        // 5 or when the ad ends.
        mainLayout = LayoutUtil.createFrameLayout(this);
        // 主组件
        View mainView = createMainView();
        // The cast requires createMainView overrides to return a FlipperLayout, otherwise a
        // ClassCastException is thrown here.
        flipperLayout = (FlipperLayout) mainView;
        // 设置主组件
        mainLayout.addView(mainView);
        return mainLayout;
    }

    protected View createMainView() {
        // Fills its parent through FrameLayout params because it is added to the frame created in
        // createContentView.
        FlipperLayout flipperLayout = new FlipperLayout(this);
        LayoutParams params =
                ConstantParams.getFillParams(android.widget.FrameLayout.LayoutParams.class, true);
        flipperLayout.setLayoutParams(params);
        return flipperLayout;
    }

    /**
     * 获取当前的TemplateWebView对象
     *
     * @return
     */
    @Override
    public TemplateWebView getCurrentWebView() {
        // The cast assumes every view pushed into the flipper is a TemplateWebView; a different
        // view type throws ClassCastException.
        return (TemplateWebView) flipperLayout.getCurrView();
    }

    /**
     * 获取 FlipperLayout 对象
     *
     * @return
     */
    @Override
    public FlipperLayout getFlipperLayout() {
        return flipperLayout;
    }

    /**
     * 初始化APP路径
     */
    protected void initBasePath() {
        // TemplateManager's base path is the app folder on external storage plus a trailing
        // separator; update checks this directory to detect a first install.
        String sdcardAppPath = IpuAppInfo.getSdcardAppPath();
        TemplateManager.initBasePath(sdcardAppPath + File.separator);
    }

    @Override
    protected void error(Exception e) {
        // The progress dialog is closed first, through flag 3 on the main thread, so an error does
        // not leave it spinning.
        dismissResDialog();
        String message;
        // Timeouts use the client alert with close, other IpuMobileException errors use their
        // translated code text, and anything else shows its raw message; every case is logged.
        if (e instanceof SocketTimeoutException) {
            message = Messages.CONN_SERVER_FAILED;
            getIpuMobileClient().alert(message, "close", false);
        } else if (e instanceof IpuMobileException) {
            // 无对应编码文字时用异常信息
            message = MessageCodeUtil.transMessageCode(e);
            HintUtil.alert(this, message);
        } else {
            message = e.getMessage();
            HintUtil.alert(this, message);
        }
        IpuMobileLog.e(TAG, message, e);
    }

    /**
     * Main-thread dispatcher for the startup flags sent by update, updateRes, updateResource,
     * dismissResDialog and the web view callback.
     */
    protected Observer rxObserver = new Observer<Integer>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer flag) {
            switch (flag) {
                case 0:
                    updateClient();
                    break;
                case 1:
                    updateResource();
                    break;
                case 2:
                    // Progress bars are only updated in the horizontal style, using the download
                    // count from TemplateManager; the spinner style ignores flag 2.
                    if (Constant.LoadingDialogStyle.HORIZONTAL.equals(getLoadingDialogStyle())) {
                        updateResProgressDialog.setProgress(TemplateManager.getDownloadCount());
                    }
                    break;
                case 3:
                    // The null check covers flag 3 sent by error or dismissResDialog before any
                    // resource download has created the dialog.
                    if (updateResProgressDialog != null) {
                        updateResProgressDialog.dismiss();
                    }
                    break;
                case 4:
                    // Flag 4 means resources are ready: build the main web view, then show the ad
                    // if enabled.
                    initWebView();
                    showAd();
                    break;
                case 5:
                    // Swaps the loading page for the main frame once the first page has loaded and
                    // no ad is shown.
                    setContentView(mainLayout);
                    break;
                // 资源更新失败
                case 6:
                    // Retry reruns updateRes, which starts a fresh download pass; cancel exits the
                    // app.
                    ConfirmDialog confirmDialog = createResUpdateFailedDialog();
                    confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

                        @Override
                        public void okEvent() {
                            updateRes();
                        }

                        @Override
                        public void cancelEvent() {

                            getIpuMobileClient().exitApp();
                        }
                    });
                    confirmDialog.show();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only Exception subclasses reach error; a Throwable that is an Error is dropped.
            if (e instanceof Exception) {
                error((Exception) e);
            }
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Key used to decrypt resources; override to supply another source. A null return leaves
     * TemplateManager's key untouched.
     */
    protected String getResKey() throws Exception {
        return MobileSecurity.getResKey();
    }

    private void initWebView() {
        // Anonymous subclass, so the web view gets an IpuWebViewClient whose loadingFinished
        // completes startup.
        final TemplateWebView webView = new TemplateWebView(this) {

            // Kept as a field so onTimeOut can forward to the same client.
            private IpuWebViewClient webViewClient;

            @Override
            protected void initialize() {
                // 设置WebViewClient
                webViewClient = new IpuWebViewClient(ipumobile,
                                                     new TemplateWebViewEvent(ipumobile) {
                                                         @Override
                                                         public void loadingFinished(WebView webview, String currUrl) {
                                                             // Without an ad, flag 5 is emitted synchronously on
                                                             // the callback's own thread, since this Observable
                                                             // has no scheduler, so mainLayout is shown before
                                                             // the flipper advances.
                                                             if (!isShowAd) {
                                                                 // 不显示广告,则切换到主页面
                                                                 Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                                                                     @Override
                                                                     public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                                                         emitter.onNext(5);
                                                                     }
                                                                 });

                                                                 observable.subscribe(rxObserver);
                                                             }

                                                             // Advances to the newly added page, then
                                                             // handleParams runs on its own thread to open any
                                                             // page named in the launch intent.
                                                             ipumobile.getFlipperLayout().showNextView();
                                                             new IpuThread("handleParams") {
                                                                 @Override
                                                                 protected void execute() throws Exception {
                                                                     handleParams();
                                                                 }

                                                                 @Override
                                                                 protected void error(Exception e) {
                                                                     TemplateMainActivity.this.error(e);
                                                                 }
                                                             }.start();
                                                         }
                                                     });
                setWebViewClient(webViewClient);
            }

            @Override
            protected void onTimeOut(IpuWebView view, int errorCode, String description, String failingUrl) {
                // Timeouts are passed to the client's onReceivedError, so they get the same
                // handling as load errors.
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        android.widget.LinearLayout.LayoutParams params =
                ConstantParams.getFillParams(android.widget.LinearLayout.LayoutParams.class);
        webView.setLayoutParams(params);
        // TemplateWebView的属性设置
        getWebviewSetting().setWebViewStyle(webView);
        flipperLayout.addNextView(webView);
        // Scheme parameters are cached before initActivity opens the index page.
        checkDataUrl();
        // initActivity runs off the main thread; its errors are shown through error.
        new IpuThread("initActivity") {
            @Override
            protected void execute() throws Exception {
                initActivity();
            }

            @Override
            protected void error(Exception e) {
                TemplateMainActivity.this.error(e);
            }
        }.start();
    }

    /**
     * 获取地址栏传过来的数据
     */
    protected void checkDataUrl() {
        // Only the encoded query part of the launch URI is kept, under SCHEME_PARAMS; a URI
        // without a query stores nothing.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String dataUrl = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(dataUrl)) {
                getIpuMobileClient().execute("setMemoryCache", new Object[]{"SCHEME_PARAMS", dataUrl});
            }
        }
    }

    protected void handleParams() {
        // If indexPage cannot be read, mainPage stays empty, so any non-null PAGE_ACTION opens a
        // page.
        String mainPage = "";
        try {
            mainPage = ServerConfig.getInstance().getValue("indexPage");
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
        }

        Intent intent = getIntent();
        String pageAction = intent.getStringExtra("PAGE_ACTION");
        Log.d(TAG, "pageAction:" + pageAction);
        // Avoids reopening the index page that initActivity already loaded.
        if (pageAction != null && !pageAction.equals(mainPage)) {
            String params = getIntentParams(intent, "PAGE_PARAMS");

            // The page receives the literal string "null" when no parameters were passed, matching
            // the call in initActivity.
            if (params == null) {
                params = "null";
            }

            getIpuMobileClient().execute("openPage", new Object[]{pageAction, params, true});
        }
    }

    protected void initActivity() throws Exception {
        // 获取并设置上下文参数
        setContextParams(getIntent());
        // Errors here, such as a missing indexPage entry, propagate to the thread's error handler.
        String mainPage = ServerConfig.getInstance().getValue("indexPage");
        getIpuMobileClient().execute("openPage", new Object[]{mainPage, "null", false});
        // The tag marks the index page as opened; initTabIpuPage checks it to avoid a second open.
        flipperLayout.setTag(mainPage);
    }

    /**
     * 获取并设置上下文参数
     *
     * @param intent 组件间的请求对象
     */
    private void setContextParams(Intent intent) {
        // Nothing is cached when the extra is absent.
        String pageContext = intent.getStringExtra("PAGE_CONTEXT");
        if (pageContext != null) {
            storeMemoryCache("PAGE_CONTEXT", pageContext);
        }
    }

    private void storeMemoryCache(String key, String value) {
        getIpuMobileClient().execute("setMemoryCache", new Object[]{key, value});
    }

    private String getIntentParams(Intent intent, String pageParams) {
        // A Bundle extra wins over a plain string extra stored under the same key; the Bundle is
        // flattened into JSON text.
        Bundle bundle = intent.getBundleExtra(pageParams);
        if (bundle != null) {
            return bundle2JSString(bundle);
        } else {
            return intent.getStringExtra(pageParams);
        }
    }

    /**
     * Each entry is read with getString, so non-string values come out null; org.json's put with a
     * null value leaves the key out, e.g. {a:"x", b:5} becomes {"a":"x"}. A JSONException makes
     * the whole result null.
     */
    private String bundle2JSString(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            String value = bundle.getString(key);
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "bundle params error!", e);
                return null;
            }
        }
        return json.toString();
    }

    /**
     * POSTs action=getVersion, URL-encoded in the configured charset, to the configured request
     * URL and parses the reply into a DataMap; the same map is handed to ResVersionManager before
     * being returned.
     */
    protected IData getVersion() throws Exception {
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("action", "getVersion");
        String encode = MobileConfig.getInstance().getEncode();
        String query = HttpTool.toQueryString(vars);
        String params = HttpTool.urlEncode(query, encode);
        String url = MobileConfig.getInstance().getRequestUrl();
        String result = HttpTool.httpRequest(url, params, "POST");
        IData map = new DataMap(result);
        ResVersionManager.setEncryptResVersions(map);
        return map;
    }

    /**
     * Compares the server's client version with this package's versionName through
     * compareVersionIfUpdate.
     */
    protected boolean isUpdateClient(String clientVersion)
            throws PackageManager.NameNotFoundException {
        //service层返回的应用版本号
        String tempClientVersion = clientVersion;
        //应用本地版本号
        String localVersion = AppInfoUtil.getVersionName();
        return compareVersionIfUpdate(tempClientVersion, localVersion);
    }

    /**
     * 比对版本号大小 版本号例如 1.3.5.6
     *
     * @param tempClientVersion service层返回的应用版本号
     * @param localVersion      应用本地版本号
     * @return 服务端版本号较新时返回true
     */
    private boolean compareVersionIfUpdate(String tempClientVersion, String localVersion) {

        // Empty remote versions and exact string matches never prompt. Otherwise a leading v or V
        // is stripped from both sides, each is split on dots and parts are compared numerically
        // from the left, e.g. v1.3.6 against 1.3.5 stops at 6 - 5 = 1 and returns true, while
        // 1.3.5 against 1.4 stops at 3 - 4 and returns false.
        Log.i(TAG, "clientVersion = " + tempClientVersion + "; localVersion = " + localVersion);
        if (TextUtils.isEmpty(tempClientVersion)) {
            return false;
        }
        if (tempClientVersion.equals(localVersion)) {
            return false;
        }

        String clientTempVer = tempClientVersion;
        //去v或者V并分隔
        if (clientTempVer.startsWith("v") || clientTempVer.startsWith("V")) {
            clientTempVer = clientTempVer.substring(1);
        }

        //去v或者V并分隔
        String apkTempVer = localVersion;
        if (apkTempVer.startsWith("v") || apkTempVer.startsWith("V")) {
            apkTempVer = apkTempVer.substring(1);
        }

        String[] clientTemp;
        String[] apkTemp;

        // A version without dots becomes a single part, e.g. "7" against "6.9" gives 7 - 6 > 0 and
        // updates.
        if (clientTempVer.indexOf(".") != -1) {
            clientTemp = clientTempVer.split("\\.");
        } else {
            clientTemp = new String[]{clientTempVer};
        }

        if (apkTempVer.indexOf(".") != -1) {
            apkTemp = apkTempVer.split("\\.");
        } else {
            apkTemp = new String[]{apkTempVer};
        }

        //各数位依次比对
        int offset = 0;

        //最短版本号
        int start = Math.min(clientTemp.length, apkTemp.length);
        for (int i = 0; i < start; i++) {
            // Non-numeric parts count as 0 through parseVersionPart, so 1.3.rc compares like
            // 1.3.0.
            offset = parseVersionPart(clientTemp[i]) - parseVersionPart(apkTemp[i]);
            if (offset != 0) {
                break;
            }
        }

        if (offset == 0) {
            //前面版本数字全部一样
            String[] longerTemp;
            //检查多出的部分是否全部为空
            boolean allZeros = true;

            if (clientTemp.length > apkTemp.length) {
                //长版本号是服务器版本号 多的部分是新增的
                longerTemp = clientTemp;
                for (int i = start; i < longerTemp.length; i++) {
                    // 多出的位数部分不为0则视为新版本
                    if (parseVersionPart(longerTemp[i]) != 0) {
                        allZeros = false;
                        break;
                    }
                }

                //有新增不为空的直接提示更新
                return !allZeros;
            }

            //长版本号是本地版本号 多的部分是之前有 现在被去除
            longerTemp = apkTemp;
            // When the local version is longer or both have the same count, the result is false,
            // e.g. 1.3 against 1.3.5, or 1.03 against 1.3.
            for (int i = start; i < longerTemp.length; i++) {
                // 多出的位数部分不为空
                if (!TextUtils.isEmpty(longerTemp[i])) {
                    allZeros = false;
                    break;
                }
            }

            return false;
        } else {
            //假设{1,2,3}和{1,2,4},对比offset = 4-3 > 0说明服务器版本号比较大更新
            return offset > 0;
        }
    }

    /**
     * Reads only the leading digits of a part: "12beta" gives 12, "beta" or an empty part gives 0.
     * More digits than an int holds make Integer.parseInt throw NumberFormatException.
     */
    private int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    // 客户端更新
    protected void updateClient() {

        // OK downloads the new client, while cancel either kills the app for a forced update or
        // wakes the waiting update thread; after OK nothing wakes it, so the resource checks stay
        // paused during the install.
        ConfirmDialog confirmDialog = createClientUpdateDialog();
        confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

            @Override
            public void okEvent() {
                // System download uses androidUpdateUrl when it is present and non-empty, else the
                // configured update URL; the in-app path hands the whole remoteVersions map to
                // AutoUpdate.
                if (isSystemDownload()) {
                    String updateUrl = MobileConfig.getInstance().getUpdateUrl();
                    if (remoteVersions.containsKey("androidUpdateUrl")
                            && !TextUtils.isEmpty(remoteVersions.getString("androidUpdateUrl"))) {
                        updateUrl = remoteVersions.getString("androidUpdateUrl");
                    }
                    SimpleUpdate simpleUpdate = new SimpleUpdate(TemplateMainActivity.this, updateUrl, MobileConfig.getInstance().getAppPath());
                    simpleUpdate.update();
                } else {
                    AutoUpdate autoUpdate = new AutoUpdate(TemplateMainActivity.this,
                                                           MobileConfig.getInstance().getAppPath(),
                                                           createClientUpdateProgressDialog(),
                                                           remoteVersions);
                    autoUpdate.update();
                }
                // Records the upgrade choice with the usage counter for either download path.
                IpuCountUtil.sendOper("update", "更新应用", 1, null);
            }

            @Override
            public void cancelEvent() {
                if ("true".equals(isForceUpdate)) {
                    // 杀进程
                    MobileOperation.killApp();
                } else {
                    // notify must run while holding the same monitor the worker waits on.
                    synchronized (updateThread) {
                        updateThread.notify();
                    }
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * 是否使用系统下载(DownloadManager)更新客户端，否则由应用自行下载安装
     */
    protected boolean isSystemDownload() {
        // Default true picks SimpleUpdate; override to return false for AutoUpdate with a progress
        // dialog.
        return true;
    }

    protected ConfirmDialog createClientUpdateDialog() {

        // Title and message come from private helpers, so overriding this factory is the only way
        // to change them.
        return new ConfirmDialog(this, getClientUpdateDialogTitle(), getClientUpdateDialogMessage());
    }

    private String getClientUpdateDialogTitle() {
        return "版本更新";
    }

    /**
     * The server-provided androidUpdateDesc replaces the default message only when non-empty;
     * remoteVersions must already be loaded.
     */
    private String getClientUpdateDialogMessage() {
        String message = "客户端发现新版本,是否更新";
        if (remoteVersions.containsKey("androidUpdateDesc")
                && !TextUtils.isEmpty(remoteVersions.getString("androidUpdateDesc"))) {
            message = remoteVersions.getString("androidUpdateDesc");
        }
        return message;
    }

    protected IUpdateDialog createClientUpdateProgressDialog() {

        // Progress UI handed to AutoUpdate when isSystemDownload returns false.
        return new DefaultUpdateDialog(this);
    }

    /**
     * Either asks the user first or starts the download straight away, depending on
     * isHintWithUpdateRes.
     */
    protected void updateResource() {
        if (isHintWithUpdateRes()) {
            ConfirmDialog confirmDialog = createResUpdateDialog();
            confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
                @Override
                public void okEvent() {
                    updateRes();
                }

                @Override
                public void cancelEvent() {
                    // Skipping is allowed only when isSkipUpdateRes is overridden to return true;
                    // on a first launch the app still exits.
                    if (isSkipUpdateRes()) {

                        boolean isFirst = AppRecord.isFirst();
                        if (isFirst) {
                            getIpuMobileClient().exitApp();
                        }

                        // Flags 3 then 4 run synchronously on the main thread here, closing any
                        // dialog and building the web view from the resources already on disk.
                        Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                                emitter.onNext(3);
                                emitter.onNext(4);
                            }
                        });

                        observable.subscribe(rxObserver);
                    } else {
                        getIpuMobileClient().exitApp();
                    }
                }
            });
            confirmDialog.show();
        } else {
            updateRes();
        }
    }

    // 有更改需要提示
    protected boolean isHintWithUpdateRes() {
        // Default true shows the confirm dialog; false downloads without asking.
        return true;
    }

    protected String getHintTitleWithUpdateRes() {
        return "资源更新";
    }

    protected String getHintInfoWithUpdateRes() {
        return "远端发现新资源,是否更新";
    }

    protected ConfirmDialog createResUpdateDialog() {

        return new ConfirmDialog(this, getHintTitleWithUpdateRes(), getHintInfoWithUpdateRes());
    }

    /**
     * 用户取消资源更新时是否跳过资源更新进入应用
     */
    protected boolean isSkipUpdateRes() {
        // Default false makes cancelling the resource dialog exit the app.
        return false;
    }

    /**
     * Cancelling the progress dialog interrupts the download and kills the process.
     */
    private void updateRes() {
        updateResProgressDialog = createUpdateResProgressDialog();
        updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                TemplateManager.interrupteDownloadResource();
                HintUtil.tip(TemplateMainActivity.this, "应用退出,请重新启动");
                MobileOperation.killApp();
            }
        });
        updateResProgressDialog.show();
        new IpuThread("updateResource") {
            @Override
            protected void execute() throws Exception {
                Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Runs on the worker and passes the emitter to TemplateManager; flag 3
                        // follows only after this call returns.
                        TemplateManager.downloadResourceWithRx(TemplateMainActivity.this, emitter);

                        emitter.onNext(3);
                        // A non-null failure list, even an empty one, triggers the retry dialog;
                        // the local resource version is saved only on success, so a failed run is
                        // checked again on the next launch.
                        if (TemplateManager.getDownloadFailedList() != null) {
                            emitter.onNext(6);
                        } else {
                            // 更新本地资源版本号

                            if (remoteVersions.containsKey("resourceVersion")) {
                                AppRecord.setResourceVersion(remoteVersions.getString("resourceVersion"));
                            }

                            emitter.onNext(4);
                        }
                    }
                });
                // As in update, the subscribe body runs on this worker and each flag is handled on
                // the main thread.
                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(rxObserver);
            }

            @Override
            protected void error(Exception e) {
                TemplateMainActivity.this.error(e);
            }
        }.start();
    }

    private void updateResWithZip() {
        updateResProgressDialog = createUpdateResZipProgressDialog();
        updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HintUtil.tip(TemplateMainActivity.this, "应用退出,请重新启动");
                MobileOperation.killApp();
            }
        });
        updateResProgressDialog.show();

        final String path = IpuAppInfo.getSdcardAppPath() + "/res.zip";

        IpuThread updateRes = new IpuThread("updateResZip") {
            @Override
            protected void execute() throws Exception {

                Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        File file = new File(path);
                        if (!FileUtil.checkDir(file.getParent())) {
                            FileUtil.createDir(file.getParent());
                        }

                        HttpTool.httpDownload(getResZipUrl(), path, 5000, new HttpTool.DownloadOper() {

                            int progress = 0;

                            @Override
                            public void startDownload(int size) {
                                updateResProgressDialog.setMax(size);
                            }

                            @Override
                            public void downloading(int size, int len) {
                                progress += len;
                                updateResProgressDialog.setProgress(progress);
                                updateResProgressDialog.setProgressNumberFormat(String.format("%s/%s",
                                                                                              Formatter.formatFileSize(TemplateMainActivity.this, progress), Formatter.formatFileSize(TemplateMainActivity.this, size)));
                            }

                            @Override
                            public void endDownload(boolean isOk, String msg) {
                                super.endDownload(isOk, msg);
                                if (isOk) {
                                    updateResProgressDialog.setMessage(Messages.RES_PACK_UNZIP);
                                    ZipFileUtil.zipFile(path, TemplateManager.getBasePath());
                                    FileUtil.deleteFile(path);
                                    updateResProgressDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateRes();
                                        }
                                    });
                                } else {
                                    updateResProgressDialog.dismiss();
                                    emitter.onNext(6);
                                }
                            }
                        }, true);
                    }
                });

                observable.observeOn(AndroidSchedulers.mainThread()).subscribe(rxObserver);

            }
        };
        updateRes.start();
    }

    protected ProgressDialog createUpdateResZipProgressDialog() {
        SimpleProgressDialog simpleProgressDialog = new SimpleProgressDialog(this).setMessage(Messages.RES_PACK_DOWNLOAD);
        if (Constant.LoadingDialogStyle.HORIZONTAL.equals(getLoadingDialogStyle())) {
            simpleProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            simpleProgressDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        }

        return simpleProgressDialog.build();
    }

    /**
     * Spinner by default; the horizontal style sizes its bar with
     * ResVersionManager.getUpdateCount, so that count must be known before updateRes runs.
     */
    protected ProgressDialog createUpdateResProgressDialog() {
        SimpleProgressDialog simpleProgressDialog = new SimpleProgressDialog(this).setMessage(Messages.RES_INIT);
        if (Constant.LoadingDialogStyle.HORIZONTAL.equals(getLoadingDialogStyle())) {
            simpleProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            simpleProgressDialog.getProgressDialog().setMax(ResVersionManager.getUpdateCount());
            simpleProgressDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
        }

        return simpleProgressDialog.build();
    }

    protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
        // SPINNER by default, which also disables the per-file progress updates of flag 2.
        return Constant.LoadingDialogStyle.SPINNER;
    }

    protected String getResZipUrl() {
        return MobileConfig.getInstance().getConfigValue("res_zip_url");
    }

    /**
     * 检查广告请信息
     *
     * @throws Exception
     */
    private void initAd() throws Exception {
        // Returns at once unless isShowAd is true, so no ad request is made.
        if (!isShowAd) {
            return;
        }

        IData result = getAd();
        adUrl = result.getString("adUrl");
        String imageUrl = result.getString("imageUrl");
        String remoteAdVersion = result.getString("adVersion");

        // 判断版本号,记录在共享文件中
        boolean isUpdateAd = false;
        // A non-empty remote adVersion that differs from the stored one is saved right away and
        // forces a download.
        if (!TextUtils.isEmpty(remoteAdVersion)
                && !remoteAdVersion.equals(SharedPrefUtil.get("AD", "AD_VERSION", ""))) {
            isUpdateAd = true;
            SharedPrefUtil.put("AD", "AD_VERSION", remoteAdVersion);
        }

        // The ad folder holds a single image named after the last path segment of imageUrl, e.g. a
        // URL ending in /img/ad1.png is stored as adParentPath plus ad1.png.
        File adDir = new File(adParentPath);
        if (!adDir.exists()) {
            adDir.mkdirs();
        }

        // 以图片地址中的文件名作为本地广告文件名
        adPath = adParentPath + imageUrl.substring(imageUrl.lastIndexOf("/") + 1);

        // 判断是否需要下载图片
        boolean isDownload = false;
        // 广告文件夹为空或者图片跟服务端命名的不一致
        if (adDir.listFiles().length <= 0 || !adDir.listFiles()[0].getAbsolutePath().equals(adPath)) {
            isDownload = true;
        } else {
            isDownload = isUpdateAd;
        }

        // The image is fetched when the folder is empty, when its first listed file has another
        // name, or when the version changed; the folder is emptied first so only the new file
        // remains.
        if (isDownload) {
            deleteFiles(adDir);

            // The download runs on the update thread, before copyAssetsRes.
            HttpTool.httpDownload(imageUrl, adPath);
        }

    }

    /**
     * The Observable only hops to the main thread, where the ad view is built and installed;
     * createAdView must run before subscribing because it creates adObservable and adConsumer.
     */
    protected void showAd() {
        if (isShowAd) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    emitter.onNext(1);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {

                    View adView = createAdView();
                    setContentView(adView);
                    adObservable.subscribe(adConsumer);
                }
            });
        }
    }

    /**
     * Builds a full-screen image with a skip label in the top right corner; tapping the image
     * calls adClick, tapping the label shows mainLayout at once.
     */
    protected View createAdView() {

        // 广告显示开始
        RelativeLayout adLayout = new RelativeLayout(TemplateMainActivity.this);
        LayoutParams layoutParams = ConstantParams.getFillParams(RelativeLayout.LayoutParams.class);
        adLayout.setLayoutParams(layoutParams);

        ImageView adImage = new ImageView(TemplateMainActivity.this);
        // decodeFile returns null when the image is missing or unreadable, leaving the ImageView
        // empty.
        adImage.setImageBitmap(BitmapFactory.decodeFile(adPath));
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClick(adUrl);
            }
        });
        adLayout.addView(adImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final TextView textView = new TextView(TemplateMainActivity.this);
        textView.setText("3s 跳过");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(mainLayout);
            }
        });
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setPadding(15, 8, 15, 8);
        textView.setBackgroundColor(Color.GRAY);

        //广告右上角跳过按钮，按钮大小，距离右边，上边的距离可根据需求自行修改
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textViewParams.topMargin = 30;
        textViewParams.rightMargin = 30;
        adLayout.addView(textView, textViewParams);

        // Emits 3, 2, 1, 0 one second apart on a new thread, delivered on the main thread: the
        // label counts down from 3s and 0 switches to mainLayout, so the ad shows for about three
        // seconds.
        adObservable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                // 总共显示3秒
                emitter.onNext(3);

                Thread.sleep(1000);
                emitter.onNext(2);

                Thread.sleep(1000);
                emitter.onNext(1);

                Thread.sleep(1000);
                emitter.onNext(0);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        adConsumer = new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // After a tap on skip the countdown keeps running and sets mainLayout again at 0.
                if (integer > 0) {
                    textView.setText(String.format("%ss 跳过", integer));
                } else {
                    setContentView(mainLayout);
                }
            }
        };

        return adLayout;
    }

    /**
     * Deletes the contents of a folder recursively but keeps the folder itself; the argument must
     * be an existing directory, since listFiles returns null otherwise.
     */
    protected void deleteFiles(File file) {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteFiles(files[i]);
                files[i].delete();
            } else {
                Log.e("main", files[i].getParent());
                files[i].delete();
            }
        }
    }

    /**
     * Same POST pattern as getVersion with action=getAd; the reply is not passed to
     * ResVersionManager.
     */
    protected IData getAd() throws Exception {
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("action", "getAd");
        String encode = MobileConfig.getInstance().getEncode();
        String query = HttpTool.toQueryString(vars);
        String params = HttpTool.urlEncode(query, encode);
        String url = MobileConfig.getInstance().getRequestUrl();
        String result = HttpTool.httpRequest(url, params, "POST");
        IData map = new DataMap(result);
        return map;
    }

    // 广告点击触发事件
    protected void adClick(String adUrl) {

    }

    /**
     * 版本号信息初始化
     */
    private void initVersion() throws Exception {
        // 获取远程版本
        remoteVersions = getVersion();
        // 用于判定是否第一次打开应用
        if (AppInfoUtil.getVersionName() != null && !AppInfoUtil.getVersionName().equals(SharedPrefUtil
                                                                                                 .get("APP_VERSION", "LAST_APP_VERSION"))) {
            // When versionName differs from the last stored one, the new name is saved and the
            // IS_FIRST record under APP_RECORD is removed, resetting the first-launch record after
            // an app upgrade; a null versionName skips this.
            SharedPrefUtil.put("APP_VERSION", "LAST_APP_VERSION", AppInfoUtil.getVersionName());
            SharedPrefUtil.remove("APP_RECORD", "IS_FIRST");
        }
    }

    /**
     * Prefers androidVersion and falls back to clientVersion when it is empty.
     */
    protected String getRemoteClientVersion() {

        String clientVersion = remoteVersions.getString("androidVersion");
        // 兼容旧有代码
        if (!StringUtil.isEmpty(clientVersion)) {
            return clientVersion;
        }

        return remoteVersions.getString("clientVersion");
    }

    private void copyAssetsRes() throws Exception {
        // Bundled assets are copied to external storage only on a first launch, which is then
        // marked done; the .nomedia file keeps Android's media scanner out of the folder.
        if (AppRecord.isFirst()) {
            AssetsUtil.copyAssetsDir(IpuAppInfo.getAppPath(), IpuAppInfo.getSdcardAppPath());
            AppRecord.dirtyFirst();
        }
        File dir = new File(IpuAppInfo.getSdcardAppPath());
        if (dir.exists()) {
            File file = new File(dir, ".nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        }
    }

    private void initResKey() throws Exception {
        String key = getResKey();
        // A null key skips initResKey, leaving TemplateManager's key as it was.
        if (key != null) {
            TemplateManager.initResKey(key);
        }
    }

    /**
     * 长度补偿
     *
     * @param startTime
     * @throws Exception
     */
    private void compensateLoading(long startTime) throws Exception {
        // Runs on the update thread and sleeps for the rest of loadingTime: with the default 2000
        // and 500 ms already spent, it sleeps 1500 ms; nothing happens if the work took longer.
        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        if (costTime < loadingTime) {
            Thread.sleep(loadingTime - costTime);
        }
    }

    /**
     * Can be called from any thread because flag 3 is delivered on the main thread, and rxObserver
     * tolerates a dialog that was never created.
     */
    protected void dismissResDialog() {
        // 关闭资源更新对话框
        Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(3);
            }
        });
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(rxObserver);
    }

    /**
     * 初始化首页组件
     * @param flipperLayout
     * @param pageId
     */
    protected void initTabIpuPage(FlipperLayout flipperLayout, String pageId) {
        // 则打开页面
        if (flipperLayout.getTag() == null) {
            // Opens the page only while the flipper has no tag, then tags it with pageId, so
            // repeated calls open nothing; initActivity sets the same tag.
            getIpuMobileClient().execute("openPage", new Object[]{pageId, "null", false});
            flipperLayout.setTag(pageId);
        }
    }

    /**
     * Class loaded by verify, kept static so it is loaded once per process and reused by later
     * activities.
     */
    private static Class<?> clazz;

    /**
     * License check. It runs only on calls where the current time in milliseconds is a multiple of
     * 19. It copies two bundled libraries, accepts them only if their MD5 digests match the listed
     * values, loads a class from them and decodes the configured license. Any failure, or a
     * license for another app name, another package or an expired date, shows a dialog that
     * finishes the activity on click.
     */
    private void verify() {
        try {
            if (System.currentTimeMillis() % 19 == 0) {
                Context context = this.getApplicationContext();
                File filePath = new File(context.getFilesDir(), "libs");
                File jarPathKey = new File(filePath, "libenv.so.jar");
                IpuMobileLog.d("yb", "2");
                // Double-checked locking so concurrent activities load the class only once; the
                // lock is the global Object.class monitor.
                if (clazz == null) {
                    synchronized (Object.class) {
                        if (clazz == null) {
                            //先copy so库
                            CpuArchitecture.copyAssetsLib(context, "libenv.so", "libenv.so.jar");
                            //校验so库
                            if (!"691b7f3d6b524266f64b977cef9d07bd"
                                    .equals(MD5.hexDigestByFile(jarPathKey))) {
                                // A library with an unexpected digest aborts the check through the
                                // catch below, which shows the error dialog.
                                throw new RuntimeException("libenv");
                            }

                            String libDataSafePath = "2"
                                    + File.separator
                                    + "libDataSafe.so";

                            String libopt = filePath.getAbsolutePath();

                            CpuArchitecture.copyAssetsLib(context,
                                                          "libDataSafe.so", libDataSafePath);
                            // jarPathMac points at files/libs/2/libDataSafe.so, and its parent
                            // folder is given to DexClassLoader as the native library search path.
                            File jarPathMac = new File(filePath,
                                                       libDataSafePath);
                            String[] macs = {"5308ef683659a8f48fe0e692370db275", "da7591fa8932825b047125119915617b",
                                    "8009436a0b42d4ea5b931e7e27ea1f5f",
                                    "e6c738fb00d9af4adfeb150f52851693", "e2d38c1784a2dedc85b65daf026dc412",
                                    "0a90a1b5deeb9b9e260221eb80e9e314",
                                    "fffbb32d7d915845182b875b9c61935b"
                            };
                            String cryptString = MD5
                                    .hexDigestByFile(jarPathMac);
                            // Any of the seven listed digests is accepted.
                            if (!macs[0].equals(cryptString)
                                    && !macs[1].equals(cryptString)
                                    && !macs[2].equals(cryptString)
                                    && !macs[3].equals(cryptString)
                                    && !macs[4].equals(cryptString)
                                    && !macs[5].equals(cryptString)
                                    && !macs[6].equals(cryptString)) {
                                throw new RuntimeException("libFile");
                            }

                            // The optimized dex output directory is files/libs itself.
                            DexClassLoader cl = new DexClassLoader(
                                    jarPathKey.getAbsolutePath(),
                                    libopt,
                                    jarPathMac.getParent(),
                                    context.getClassLoader());

                            clazz = cl.loadClass("com.wade.mobile.safe.DataSafe");
                        }
                    }
                }

                Object obj;
                obj = clazz.newInstance();
                Method method = clazz.getMethod("decodeLicense", new Class[]{String.class, String.class});
                // The license config value must hold two parts joined by @@; a missing value or a
                // single part throws and ends in the error dialog.
                String[] licenseParts = MobileConfig.getInstance().getConfigValue("license").split("@@");
                String sxinfo = method.invoke(obj, licenseParts[0], licenseParts[1]).toString();

                String[] softlains = sxinfo.split("@@"); //0:应用名称 1:包名 2:到期时间,格式是yyyyMMdd

                String licensedAppName = softlains[0];
                String packagename = softlains[1];
                String enddate = softlains[2];
                String checked = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(checked, Locale.CHINA); // 根据传入的格式生成对应的Sdf
                // The end date is parsed as yyyyMMdd at midnight, so the license stops being valid
                // at 00:00 on that day, not at its end.
                Date dd = sdf.parse(enddate);

                PackageManager pm = context.getPackageManager();
                String appname = pm.getApplicationLabel(context.getApplicationInfo()).toString();
                String pname = context.getPackageName();
                Date mydate = new Date();
                boolean flag = true;

                // Each mismatch only clears flag, so all three checks run before a single dialog
                // is shown.
                if (!licensedAppName.equals(appname)) {
                    flag = false;
                }

                if (!packagename.equals(pname)) {
                    flag = false;
                }

                //enddate 结束时间  mydate 用户时间
                if (!mydate.before(dd)) {
                    flag = false;
                }

                if (!flag) {
                    //授权时间已过期
                    IpuMobileLog.e("LicenseVerifyError", "Permissions overtime, please re-authorization! ! ! !");
                    new HintDialog(this, "License已过期! ! ! !", "LicenseVerifyError") {
                        @Override
                        protected void clickEvent() {
                            TemplateMainActivity.this.finish();
                        }
                    }.show();
                }
            }
        } catch (Exception e) {
            // Any exception, including a reflection failure or a malformed decoded string, is
            // logged and shows the error dialog; clicking it finishes the activity.
            IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
            Log.w("LicenseVerifyError", e.getMessage(), e);
            new HintDialog(this, "License错误! ! ! !", "LicenseVerifyError") {
                @Override
                protected void clickEvent() {
                    TemplateMainActivity.this.finish();
                }
            }.show();
        }
    }

    /**
     * Default returns false; subclasses can override it.
     */
    public boolean showPermissionUI(String[] perms) {
        return false;

    }
}
