/*
 * Installs and runs RePlugin plugins. loadApk copies a plugin APK from the app's sdcard directory
 * into internal storage and installs it with RePlugin, and installPlugin runs that on the main
 * looper behind a progress dialog. The startActivityForResult overloads launch plugin activities
 * through RePlugin. executeRepPlugin loads a plugin class from its RePlugin class loader, gets its
 * instance from PluginManager and calls a named method reflectively.
 */
package com.ai.ipu.mobile.dynamic.replug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.dynamic.DynamicPlugin;
import com.ai.ipu.mobile.frame.plugin.PluginManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class RepluginMgr {
    /**
     * volatile keeps double-checked locking correct, so no thread sees a partly constructed
     * instance.
     */
    private static volatile RepluginMgr instance = null;

    /**
     * 单例模式创建当前类的实例
     */
    public static RepluginMgr getInstance() {
        if (instance == null) {
            synchronized (RepluginMgr.class) {
                if (instance == null) {
                    instance = new RepluginMgr();
                }
            }
        }
        return instance;
    }


    /**
     * Posting to the main looper makes loadApk run there whatever thread calls this, and finally
     * dismisses the dialog even if loading throws; the returned PluginInfo is discarded.
     */
    public static void installPlugin(final Context context, final DynamicPlugin plugin) {
        final ProgressDialog dialog = ProgressDialog.show(context, "插件安装中...", "请稍候...", true, true);
        //投递到主线程中加载插件
        Looper looper = Looper.getMainLooper();
        Handler handler1 = new Handler(looper);
        handler1.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadApk(context, plugin);
                } finally {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 将sd卡应用目录中的apk复制到data/data/包名/files目录中并安装
     */
    public static PluginInfo loadApk(Context context, DynamicPlugin plugin) {
        String path = plugin.getPath();
        // Only the file name is kept, so a path of "plugins/demo.apk" is copied to the files
        // directory as "demo.apk".
        int firstIndex = path.lastIndexOf("/");
        String dsc = path.substring(firstIndex + 1);
        // apk文件的目标路径
        String localPath = context.getFilesDir().getAbsolutePath()
                + File.separator + dsc;
        // apk文件的源路径
        String sdcardPath = FileUtil
                .connectFilePath(IpuAppInfo.getSdcardAppPath(), path);
        // 复制的目标文件(当前应用在内置存储器应用目录下的files文件夹路径)
        File targetFile = new File(localPath);
        // 若目标文件已经存在则删除
        if (targetFile.exists()) {
            // Deleting any old copy makes the exists check after copying reflect this copy rather
            // than a leftover file.
            FileUtils.deleteQuietly(targetFile);
        }
        FileUtil.copyFile(sdcardPath, localPath);
        // Null is returned without installing when the copy did not produce the target file.
        if (targetFile.exists()) {
            return RePlugin.install(localPath);
        }
        return null;
    }

    /**使用内置方法打开新Activity*/
    public static void startActivityForResult(Context context, String targetActity, Intent targetIntent, int requestCode, String pkgName) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        targetIntent.setComponent(new ComponentName(pkgName, targetActity));
        RePlugin.startActivityForResult((Activity) context, targetIntent, requestCode);
    }
    public static void startActivityForResult(Context context, Intent targetIntent, int requestCode) {
        RePlugin.startActivityForResult((Activity) context, targetIntent, requestCode);
    }

    public static void executeRepPlugin(PluginManager pluginMgr, final DynamicPlugin plg, String callbackFunc, JSONArray params) throws Exception{
        ClassLoader pluginClassLoader = RePlugin.fetchClassLoader(plg.getResourceName());
        Class<?> pluginClass = pluginClassLoader.loadClass(plg.getClazz());
        Object pluginInstance = pluginMgr.getPlugin(pluginClass);
        //如果存在回调函数则传给插件的setCallback方法
        if(!StringUtil.isEmpty(callbackFunc)) {
            // setCallback(String) is called reflectively only when a callback name is given.
            ReflectUtil.invokeMethod(pluginInstance, "setCallback", new Object[] {callbackFunc}, new Class<?>[] {String.class} );
        }
        Method method = pluginMgr.getMethod(pluginClass, plg.getMethod());
        // The JSONArray is passed as the method's single argument; reflection and class-loading
        // exceptions propagate to the caller.
        method.invoke( pluginInstance, params);
    }
}
