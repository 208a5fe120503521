/*
 * Opens native menu entries in one of three ways: as an APK installed on the device and started by
 * package and activity, as a plugin loaded through PluginManager, or as a plugin installed through
 * RePlugin. Both plugin paths follow one flow. They compare the version saved in SharedPrefUtil
 * under NATIVE_MENU_APP_VERSION with the menu's version, download the APK on a background task
 * when the file is missing or the versions differ, then load and start the target activity and
 * save the menu's version. Loaded PluginManager plugins are cached in a static map keyed by app
 * id. Every entry point casts the Context to Activity, so callers must pass an Activity.
 */
package com.ai.ipu.mobile.dynamic.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 原生菜单管理器
 */
public class NativeMenuManager {
    /**
     * Request codes for startActivityForResult: the installed-APK path uses 101 and the RePlugin
     * path uses 103.
     */
    public static final int REQ_INSTALL_CODE = 101;  // 普通APK
    public static final int REQ_PLUGMGR_CODE = 102;  // 插件框架
    public static final int REQ_REPLUGIN_CODE = 103; // RE框架

    private static final String TAG = NativeMenuManager.class.getName();
    /**
     * Cache of loaded plugins keyed by app id, filled by openNativeMenu and read by
     * loadPluginActivity. It lives only as long as the process, so after a restart the plugin is
     * loaded again from the APK.
     */
    private static Map<String, PlugInfo> plugInfoMap = new HashMap<String, PlugInfo>();

    /**
     * Callback for downloadApk, invoked from onPostExecute on the main thread once the download
     * task ends.
     */
    interface DownloadCompListener {
        void onSuccess();

        void onFailed();
    }

    public static void initPluginManager(final Application appMain) {
        PluginManager.init(appMain);
    }

    public static void openNativeMenu(final Context context, final NativeMenu menu) throws Exception {
        if (menu == null) {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }
        String apkPath = menu.getApkPath();
        final File apkFile = new File(apkPath);
        if(!apkFile.getName().endsWith(".apk")){
            HintUtil.alert((Activity)context, "菜单文件类型不正确");
            return;
        }
        // Returns an empty string when nothing has been saved, so on first open any non-empty menu
        // version mismatches and forces a download.
        final String version = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // 未下载，或有更新的apk版本
        if (!apkFile.exists() || !version.equals(menu.getVersion())) {
            downloadApk(context, menu,new DownloadCompListener(){
                @Override
                public void onSuccess() {
                    PlugInfo plugInfo;
                    try {
                        // Only the first plugin returned by loadPlugin is kept. The cache entry
                        // must be set before loadPluginActivity runs, because that method reads it
                        // back by app id.
                        plugInfo = (PlugInfo)PluginManager.getSingleton().loadPlugin(apkFile, version)
                                .iterator().next();
                        plugInfoMap.put(menu.getAppId(), plugInfo);
                        loadPluginActivity(context, menu);
                    } catch (Exception e) {
                        HintUtil.alert((Activity)context, "加载失败:"+e.getMessage());
                    }
                }

                @Override
                public void onFailed() {
                    HintUtil.alert((Activity)context, "下载失败");
                }
            });
            return;
        }
        PlugInfo plugInfo = null;
        // File and version already match, so the plugin is loaded only when the in-memory cache
        // lacks it, for example after a process restart.
        if ((plugInfo = plugInfoMap.get(menu.getAppId())) == null) { // 内存中无plugInfo,重新加载
            plugInfo = (PlugInfo)PluginManager.getSingleton().loadPlugin(apkFile, version)
                    .iterator().next();
            plugInfoMap.put(menu.getAppId(), plugInfo);
        }
        loadPluginActivity(context, menu);
    }

    /**
     * Downloads menu.getDownloadUrl() to menu.getApkPath() on an AsyncTask, so it must be called
     * from the main thread. The dialog is shown before the download starts and dismissed before
     * the listener runs.
     */
    private static void downloadApk(final Context context, final NativeMenu menu,final DownloadCompListener listener) {
            // 开始下载
            AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
                private ProgressDialog progressDialog;
                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("下载中...");
                    progressDialog.show();
                }

                // Returns 0 on success and 1 on any failure, either because the parent folder
                // could not be created or because HttpTool.httpDownload threw. onPostExecute maps
                // these to onSuccess and onFailed.
                protected Integer doInBackground(String... params) {
                    String url = params[0];
                    String path = params[1];
                    try {
                        File file = new File(path);
                        //文件夹是否存在
                        if (!file.getParentFile().exists()) {
                            if(!file.getParentFile().mkdirs()){
                                HintUtil.tip((Activity)context, "下载文件夹创建失败!");
                                return 1;
                            }
                        }
                        HttpTool.httpDownload(url, path);
                    } catch (Exception e) {
                        Log.w(TAG,e.getMessage(),e);
                        return 1;
                    }
                    return 0;
                }

                protected void onPostExecute(Integer result) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if(0 == result){
                        listener.onSuccess();
                    }else if(1 == result){
                        listener.onFailed();
                    }
                }
            };
            // Argument order matches doInBackground, which reads params[0] as the URL and
            // params[1] as the target path.
            task.execute(menu.getDownloadUrl(), menu.getApkPath());
    }

    /**
     * 启动Activity
     *
     * @param context
     * @param menu
     */
    private static void loadPluginActivity(Context context, NativeMenu menu) {
        // The version is saved here, only on the load path, and this is what lets the next
        // openNativeMenu call skip the download.
        SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
        PlugInfo plugInfo = plugInfoMap.get(menu.getAppId());
        String targetActivity = menu.getTargetActivity();
        // A null target activity falls back to the plugin's main activity. The plugin must already
        // be cached for this app id, or this line throws.
        if (targetActivity == null) {
            targetActivity = plugInfo.getMainActivity().activityInfo.name;
        }
        PluginManager.getSingleton().startActivity(context, plugInfo, targetActivity, menu.getIntent());
    }


    /**
     * Only paths ending in .apk are opened; any other path is deleted after the user is alerted.
     */
    public static void openNativeInstallApp(final Context context, final NativeMenu menu,final Plugin plugin)  {
        if (menu == null) {
            HintUtil.alert((Activity)context, "未找到菜单配置信息！");
            return;
        }
        String apkPath = menu.getApkPath();
        if (apkPath.endsWith(".apk")) {
            openLocalApk(context,menu,plugin);
        } else {
            HintUtil.alert((Activity)context,"加载的文件类型不对！");
            FileUtil.deleteFile(apkPath);
        }
    }

    private static void openLocalApk(final Context context, final NativeMenu menu,Plugin plugin) {
        Activity topActivity = (Activity) context;
        final OuterAppLoader appLoader = new OuterAppLoader(topActivity);
        // The handler calls toHandleNoApp, so an app missing from the device is installed from the
        // local file or downloaded. This method continues only when a PackageInfo comes back.
        PackageInfo packageInfo = appLoader.checkOuterAppInfo(menu.getPkgName(),
                new OuterAppLoader.NoAppHandler() {
                    public void handleNoApp() {
                        toHandleNoApp(menu,appLoader);
                    }
                });
        if(packageInfo != null) {
            // The installed versionName must equal the menu version exactly. Any other version,
            // such as installed "2.0" against menu "2.1", goes to toHandleNoApp to install or
            // download the configured APK.
            if (TextUtils.equals(packageInfo.versionName, menu.getVersion())) {
                Intent intent = new Intent();
                intent.setClassName(menu.getPkgName(), menu.getTargetActivity());
                // Only ACCOUNT and TOKEN_ID are copied from params, plus dyParam as EXTRA_PARAMS
                // when it is non-empty. The whole bundle travels under NATIVE_MENU_BUNDLE.
                Bundle params = new Bundle();
                if(menu.getParams() != null) {
                    params.putString("ACCOUNT", (String) menu.getParams().get("ACCOUNT"));
                    params.putString("TOKEN_ID", (String) menu.getParams().get("TOKEN_ID"));
                }
                if(!StringUtil.isEmpty(menu.getDyParam())){
                    params.putString("EXTRA_PARAMS",menu.getDyParam());
                }
                intent.putExtra("NATIVE_MENU_BUNDLE",params);
                intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
                topActivity.startActivityForResult(intent, REQ_INSTALL_CODE);
                // The callback plugin is set after the activity starts, which requires the context
                // to be an IpuMobileActivity whenever a plugin is given.
                if(plugin != null) {	// 设置回调插件
                    ((IpuMobileActivity)context).setCallbackPlugin(plugin);
                }
            }else{
                toHandleNoApp(menu,appLoader);
            }
        }
    }

    /**
     * An existing .apk at the configured path is installed directly; otherwise OuterAppLoader
     * downloads the APK to that path.
     */
    private static void toHandleNoApp(final NativeMenu menu,OuterAppLoader appLoader){
        String path = menu.getApkPath();
        File file = new File(path);
        //判断文件是否存在
        if(file.exists() && path.endsWith(".apk")){
            appLoader.installApk(file);
        }else {
            appLoader.downloadApk(menu.getDownloadUrl(), path);
        }
    }

    /**
     * 打开插件化应用
     * @param context
     * @param menu
     */
    public static void openNativePluApp(final Context context, final NativeMenu menu) throws Exception {
        // Follows the same flow as openNativeMenu and propagates its exceptions.
        openNativeMenu(context, menu);
    }

    /**
     * 打开RePlugin应用
     * @param context
     * @param menu
     */
    public static void openNativeReApp(final Context context,final NativeMenu menu,final Plugin plugin) {
        if (menu == null) {
            HintUtil.alert((Activity) context, "未找到菜单对应配置信息");
            return;
        }
        String version = menu.getVersion();
        String apkPath = menu.getApkPath();
        final File apkFile = new File(apkPath);
        String sharedVersion = SharedPrefUtil.get("NATIVE_MENU_APP_VERSION", menu.getAppId(), "");
        // 未下载，或有更新的apk版本
        if (!apkFile.exists() || !version.equals(sharedVersion)) {
            downloadApk(context, menu,new DownloadCompListener(){
                @Override
                public void onSuccess() {
                    loadReApk(context,menu,plugin);
                }

                @Override
                public void onFailed() {
                    HintUtil.alert((Activity) context, "下载失败,请检测网络");
                }
            });
            return;
        }
        loadReApk(context,menu,plugin);
    }

    /**
     * Shows a cancelable progress dialog and posts the work to the main looper. runReApk therefore
     * runs on the main thread after the current message, and the dialog is dismissed once it
     * returns.
     */
    public static void loadReApk(final Context context,final NativeMenu menu,final Plugin plugin){
        final ProgressDialog pd = ProgressDialog.show(context, "应用加载中...",
                "请稍候...", true, true);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runReApk(context, menu, plugin);
                pd.dismiss();
            }
        });
    }

    /**
     * 安装运行RE apk
     */
    private static void runReApk(final Context context,final NativeMenu menu,final Plugin plugin) {
        String apkPath = menu.getApkPath();
        // Derives names from the path: "/sdcard/menus/demo.apk" gives name "demo.apk" and pkgName
        // "demo". The component package is thus the file name up to its first dot.
        String name = apkPath.substring(apkPath.lastIndexOf("/")+1);
        String pkgName = name.substring(0,name.indexOf("."));
        String packagePath = context.getFilesDir().getAbsolutePath()+ File.separator+ name;
        //删除以前安装的出错包重新拷贝安装
        File file = new File(packagePath);
        // Removes any earlier copy, so a broken install is replaced by a fresh copy of the source
        // APK.
        if(file.exists()){
            FileUtils.deleteQuietly(file);
        }
        // 先拷贝到内部存储
        try {
            // A failed copy is only logged; the file.exists check below then skips the install and
            // reports failure.
            FileUtil.copyFile(apkPath,
                    context.getFilesDir().getAbsolutePath()+ File.separator+ name);
        } catch (Exception e) {
            IpuMobileLog.e(TAG,e.toString());
        }
        // 加载插件
        PluginInfo pluginInfo = null;
        if(file.exists()){
            pluginInfo = RePlugin.install(packagePath);
        }
        if(pluginInfo != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkgName, menu.getTargetActivity()));
            Bundle params = new Bundle();
            if(menu.getParams() != null) {
                params.putString("ACCOUNT", (String) menu.getParams().get("ACCOUNT"));
                params.putString("TOKEN_ID", (String) menu.getParams().get("TOKEN_ID"));
            }
            if(!StringUtil.isEmpty(menu.getDyParam())){
                params.putString("EXTRA_PARAMS",menu.getDyParam());
            }
            intent.putExtra("NATIVE_MENU_BUNDLE",params);
            intent.setAction("NATIVE_MENU_CALLBACK_ACTION");
            RePlugin.startActivityForResult((Activity)context, intent, REQ_REPLUGIN_CODE,params);
            if(plugin != null) {	// 设置回调插件
                ((IpuMobileActivity)context).setCallbackPlugin(plugin);
            }
            // The version is saved only after a successful install, so a failed run forces a fresh
            // download on the next openNativeReApp.
            SharedPrefUtil.put("NATIVE_MENU_APP_VERSION", menu.getAppId(), menu.getVersion());
        }else{
            HintUtil.alert((Activity) context, "打开应用加载失败！");
            // On failure the source APK is deleted, so the next open finds no file and downloads
            // it again.
            FileUtil.deleteFile(apkPath);
        }
    }
}
