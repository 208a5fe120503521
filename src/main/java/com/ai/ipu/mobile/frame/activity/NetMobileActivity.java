/*
 * Hosts a single web view that loads the configured remote home page inside this framework
 * activity, with the query of the launching intent's data URI appended. createContentView builds
 * the view through createNetWebView, and onCreate then loads the home page, sending any thrown
 * exception to error(). Resource loading errors and timeouts show a placeholder page and a dialog
 * whose OK result exits the app. After loading, verify() occasionally checks the configured
 * license through a class it loads at runtime and caches in a static field. That class is shared
 * by every instance.
 */
package com.ai.ipu.mobile.frame.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.frame.webview.NetWebView;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ai.ipu.mobile.ui.comp.dialog.HintDialog;
import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.ui.util.LayoutUtil;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.wade.mobile.util.CpuArchitecture;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 框架H5类型Activity：含服务端数据加载
 */
public class NetMobileActivity extends IpuMobileActivity {
    /**
     * 当前WebView
     */
    protected NetWebView netWebView;

    /**
     * 当前Handler
     */
    final Handler handler = new Handler() {
        // Runs on the thread whose looper created this handler; error() posts what 0 here, and in
        // the shown code both cases do nothing beyond break.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 0:
                    break;
            }
        }
    };

    /**
     * 初始化ContentView
     */
    protected ViewGroup createContentView() {
        // The linear layout is stored in the inherited mainLayout field, and the web view added to
        // it fills the whole layout.
        mainLayout = LayoutUtil.createLinearLayout(this);

        netWebView = createNetWebView();
        netWebView.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
        mainLayout.addView(netWebView);

        return mainLayout;
    }

    /**
     * CreateWebView
     *
     * @return
     */
    protected NetWebView createNetWebView() {
        // The anonymous subclass keeps its own client reference so that onTimeOut can forward to
        // the same client that initialize() installed.
        netWebView = new NetWebView(this) {
            private IpuWebViewClient webViewClient;

            protected void initialize() {
                this.setWebViewClient(webViewClient = new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile) {
                    /**
                     * 发生错误
                     *
                     * @see NetWebViewEvent#loadingError(WebView,
                     * int, String, String)
                     */
                    public void loadingError(final WebView webView, int errorCode, String description, String failingUrl) {
                        // Web view callbacks may arrive off the UI thread, so loading the
                        // placeholder page and showing the dialog are posted to the UI thread.
                        NetMobileActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                WebSettings settings = webView.getSettings();
                                settings.setDefaultTextEncodingName("UTF-8");
                                webView.loadData("<h1>资源加载异常</h1>", "text/html; charset=UTF-8", "UTF-8");

                                ConfirmBlockDialog blockDialog = new ConfirmBlockDialog(NetMobileActivity.this, "异常", "资源加载异常，请检查网络与防火墙设置。即将退出应用……", "确定", null);
                                blockDialog.show();
                                // The result is read right after show(), so the app exits only
                                // when the dialog reports OK at that point.
                                if (blockDialog.getResult() == ConfirmBlockDialog.Result.OK) {
                                    MobileOperation.exitApp();
                                }
                            }
                        });
                    }
                }));
            }

            @Override
            protected void onTimeOut(IpuWebView ipuWebView, int errorCode, String description, String failingUrl) {
                // This relies on initialize() having assigned webViewClient first, and it routes a
                // timeout through the same error path as a received loading error.
                webViewClient.onReceivedError(ipuWebView, errorCode, description, failingUrl);
            }
        };
        return netWebView;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialised before super.onCreate so the application manager is ready before the parent
        // activity's creation logic runs.
        ApplicationManager.initApplication(this.getApplication());

        super.onCreate(savedInstanceState);

        try {
            // 加载首页
            loadHomePage();
        } catch (Exception e) {
            // Any exception from loading the home page is handled here instead of ending onCreate,
            // so verify() still runs afterwards.
            error(e);
        }

        verify();
    }

    /**
     * 处理加载异常
     *
     * @param e
     */
    protected void error(Exception e) {
        handler.sendEmptyMessage(0);

        // A server connection timeout gets the framework's connection-failed alert with the
        // "close" action, and every other exception shows its message as a hint and is logged with
        // its stack trace.
        if (e instanceof SocketTimeoutException) {
            // 服务器连接失败
            getIpuMobileClient().alert(Messages.CONN_SERVER_FAILED, "close", new Object[]{false});
        } else {
            HintUtil.alert(this, e.getMessage());
            IpuMobileLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Does the same as the event's loadingError in createNetWebView, but is called directly with a
     * NetWebView.
     */
    public void loadingError(final NetWebView webView, int errorCode, String description, String failingUrl) {
        NetMobileActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                WebSettings settings = webView.getSettings();
                settings.setDefaultTextEncodingName("UTF-8");
                webView.loadData("<h1>资源加载异常</h1>", "text/html; charset=UTF-8", "UTF-8");

                ConfirmBlockDialog blockDialog = new ConfirmBlockDialog(NetMobileActivity.this, "异常", "资源加载异常，请检查网络与防火墙设置。即将退出应用……", "确定", null);
                blockDialog.show();
                if (blockDialog.getResult() == ConfirmBlockDialog.Result.OK) {
                    MobileOperation.exitApp();
                }
            }
        });
    }

    /**
     * 加载首页
     */
    protected void loadHomePage() {
        // Despite its name, failureUrl holds the home page address, for example a remote URL R and
        // an intent URI with query a=1&b=2 load R?a=1&b=2.
        String failureUrl = MobileConfig.getInstance().getRemoteUrl();

        // 附带Intent参数的逻辑
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            // The encoded form is used so that the query is appended exactly as it was escaped in
            // the intent.
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                failureUrl = failureUrl + "?" + query;
            }
        }
        getCurrentWebView().loadRemoteUrl(failureUrl);
    }

    /*
     * 后退处理
     */
    @Override
    public void onBackPressed() {
        // 如果允许后退的话
        if (getCurrentWebView().canGoBack()) {
            // Navigates back inside the web view history, and closing the app is offered only when
            // there is no history left.
            getCurrentWebView().goBack();
        }
        // 否则关闭应用
        else {
            // 您确定要关闭应用吗？
            getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
        }
    }

    /**
     * 执行JavaScript
     *
     * @param script
     */
    public void executeJs(String script) {
        IpuWebView ipuWebView = getCurrentWebView();
        // getCurrentWebView returns null until createContentView has run, so scripts sent before
        // then are dropped.
        if (ipuWebView != null) ipuWebView.executeJs(script);
    }

    /**
     * 执行返回事件的回调JS函数
     */
    public void executeJsBackFunction() {
        // 回调返回处理
        String script = "\tvar returnValue = false;" +
                " var paramObj = {'message' : null };" +
                // IpuMobile Set集合的返回事件处理
                " if( window.IpuMobileSet != undefined ) for(var key in window.IpuMobileSet) { " +
                " if( !returnValue && window.IpuMobileSet[key] != undefined && key.indexOf('_IpuMobileSet_Key_') != -1 ) { " +
                " if( window.IpuMobileSet[key].onMobileBackPressed != undefined  && ! window.IpuMobileSet[key].canRemoved() ) {" +
                "paramObj.message = key; returnValue = window.IpuMobileSet[key].onMobileBackPressed(paramObj);}" +
                "     } " +
                "}; " +
                // IpuMobile返回接口
                " if( !returnValue && window.IpuMobile != undefined && window.IpuMobile.onMobileBackPressed != undefined ) returnValue = IpuMobile.onMobileBackPressed(paramObj); paramObj = null;";
        // The script asks each IpuMobileSet entry whose key contains '_IpuMobileSet_Key_', has
        // onMobileBackPressed and reports canRemoved() false, stopping once one returns true. If
        // none does, it falls back to IpuMobile.onMobileBackPressed, and paramObj.message carries
        // the key of the entry that was asked.
        executeJs(script);
    }

    @Override
    public IpuWebView getCurrentWebView() {
        return netWebView;
    }

    private void verify() {
        // Every failure in this block ends in the error dialog below, including a digest mismatch,
        // a missing or malformed license, or a reflection error.
        try {

            // 约1/19的概率进行License校验
           if(System.currentTimeMillis() % 19L == 0L) {

            Context context = getApplicationContext();
            File libsFilePath = new File(context.getFilesDir(), "libs");
            // libenv_so
            String envSoName = "libenv.so";
            File envSoJarPathAndName = new File(libsFilePath, envSoName + ".jar");
            IpuMobileLog.d("yb", "1");
            // The loaded class is cached in a static field, so copying, digest checks and class
            // loading happen at most once per process when the check succeeds.
            if (null == dataSafeClass) {
                synchronized (Object.class) {
                    if (null == dataSafeClass) {
                        CpuArchitecture.copyAssetsLib(context, envSoName, envSoName + ".jar");
                        // The copied env jar must match a single expected MD5 digest before it is
                        // loaded as code.
                        if (!"691b7f3d6b524266f64b977cef9d07bd".equals(MD5.hexDigestByFile(envSoJarPathAndName))) {
                            throw new RuntimeException("libenv");
                        }
                        // libDataSafeSo
                        String cpuType = "1";
                        // The DataSafe library is copied under a subdirectory named by cpuType,
                        // here libs/1/libDataSafe.so, and any one of seven digests is accepted for
                        // it.
                        String libDataSafeSoName = cpuType + File.separator + "libDataSafe.so";
                        File safeSoJarPathAndName = new File(libsFilePath, libDataSafeSoName);
                        String safeSoPath = libsFilePath.getAbsolutePath();
                        CpuArchitecture.copyAssetsLib(context, "libDataSafe.so", libDataSafeSoName);
                        String[] safeSoMD5 = new String[7];
                        safeSoMD5[0] = "5308ef683659a8f48fe0e692370db275";
                        safeSoMD5[1] = "da7591fa8932825b047125119915617b";
                        safeSoMD5[2] = "8009436a0b42d4ea5b931e7e27ea1f5f";
                        safeSoMD5[3] = "e6c738fb00d9af4adfeb150f52851693";
                        safeSoMD5[4] = "e2d38c1784a2dedc85b65daf026dc412";
                        safeSoMD5[5] = "0a90a1b5deeb9b9e260221eb80e9e314";
                        safeSoMD5[6] = "fffbb32d7d915845182b875b9c61935b";
                        String md5 = MD5.hexDigestByFile(safeSoJarPathAndName);
                        if (!safeSoMD5[0].equals(md5) && !safeSoMD5[1].equals(md5) && !safeSoMD5[2].equals(md5) && !safeSoMD5[3].equals(md5) && !safeSoMD5[4].equals(md5) && !safeSoMD5[5].equals(md5) && !safeSoMD5[6].equals(md5)) {
                            throw new RuntimeException("libFile");
                        }
                        // The env jar is the dex path, the libs directory receives optimised
                        // output, and libs/1 is the native library search path, so DataSafe can
                        // load libDataSafe.so.
                        DexClassLoader dexClassLoader = new DexClassLoader(envSoJarPathAndName.getAbsolutePath(), safeSoPath, safeSoJarPathAndName.getParent(), context.getClassLoader());
                        dataSafeClass = dexClassLoader.loadClass("com.wade.mobile.safe.DataSafe");
                    }
                }
            }
            //获取数据
            Object dataSafe = dataSafeClass.newInstance();

            Method method = dataSafeClass.getMethod("decodeLicense", String.class, String.class);

            MobileConfig mobileConfig = MobileConfig.getInstance();
            String license = mobileConfig.getConfigValue("license");
            // The license value must have the form A@@B, whose two parts are passed to
            // decodeLicense. A value with no "@@" fails at index 1 and is caught below.
            String[] secretKeyInfo = license.split("@@");
            String licenseInfo = method.invoke(dataSafe, secretKeyInfo[0], secretKeyInfo[1]).toString();
            // The decoded text must hold at least three "@@"-separated fields, in the order
            // application label, package name and expiry date as yyyyMMdd.
            String[] licenseSplit = licenseInfo.split("@@");

            String appName = licenseSplit[0];

            String packagename = licenseSplit[1];

            String datepin = licenseSplit[2];

            Date expDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(datepin);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String name = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            String realpackagename = context.getPackageName();
            Date noedate = new Date();
            // The check fails if the label or package differs from the running app, or once the
            // current time reaches midnight at the start of the expiry day, because before() is
            // false from then on.
            if (!appName.equals(name) || !packagename.equals(realpackagename) || !noedate.before(expDate)) {
                IpuMobileLog.e("LicenseVerifyError", "Permissions overtime, please re-authorization! ! ! !");
                // Pressing the dialog's button finishes this activity, and the app keeps running
                // until then.
                new HintDialog(this, "License已过期! ! ! !", "LicenseVerifyError") {
                    protected void clickEvent() {
                        NetMobileActivity.this.finish();
                    }
                }.show();
            }
           }
        } catch (Exception e) {
            IpuMobileLog.e("LicenseVerifyError", "LicenseVerifyErrorException! ! ! !");
            Log.w("LicenseVerifyError", e.getMessage(), e);
            new HintDialog(this, "License错误! ! ! !", "LicenseVerifyError") {
                protected void clickEvent() {
                    NetMobileActivity.this.finish();
                }
            }.show();
        }

    }

    /**
     * Static so that every instance of this activity reuses the class once it has been loaded.
     */
    private static Class<?> dataSafeClass;

    /**
     * Returns null because this activity has no flipper layout, so callers must handle a null
     * result.
     */
    public FlipperLayout getFlipperLayout() {
        return null;
    }
}
