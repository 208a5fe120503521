/*
 * Plugin methods called with a JSONArray of arguments that report app details through callback:
 * cache size, version name, package name, label, and a Base64 PNG of the icon. clearCache empties
 * the internal cache. changeTextSize stores a script snippet in shared preferences that sets a
 * size attribute on the html element, but only when the insertSnippet config value is true.
 */
package com.ai.ipu.mobile.common.appinfo;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;

/**
 * 主框架中系统设置的App插件类
 * FILE NAME: AppMenuSettingPlugin.java
 *
 */
public class AppMenuSettingPlugin extends Plugin {

    /**
     * 构造方法
     * @param ipu ipu入口类
     */
    public AppMenuSettingPlugin(IIpuMobile ipu) {
        super(ipu);
    }

    /**
     * 获取缓存大小
     * @param data 插件参数
     */
    public void getCacheSize(JSONArray data) throws Exception{
        // Passes on whatever DataCleanManager.getCacheSize returns for the internal cache dir.
        callback(DataCleanManager.getCacheSize(context.getCacheDir()));
    }
    
    /**
     * 清空缓存
     * @param data 插件参数
     */
    public void clearCache(JSONArray data) throws Exception{
        DataCleanManager.cleanInternalCache(context);
        // Reports "suc" after cleaning; an exception from the cleaner propagates instead.
        callback("suc");
    }
    
    /**
     * 获取App版本号
     * @param data 插件参数
     */
    public void getAppVersion(JSONArray data) throws Exception{
        callback(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
    }
    
    /**
     * 获取App包名
     * @param data 插件参数
     */
    public void getPackageName(JSONArray data) throws Exception{
        callback(context.getPackageName());
    }
    
    /**
     * 获取App应用名称
     * @param data 插件参数
     */
    public void getAppName(JSONArray data) throws Exception{
        // loadLabel returns a CharSequence, which is cast to String here.
        callback((String)context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).loadLabel(context.getPackageManager()));
    }
    
    /**
     * 获取App应用图标
     * @param data 插件参数
     */
    public void getAppIcon(JSONArray data) throws Exception{
        // The drawable is cast to BitmapDrawable, so an icon of another drawable type throws
        // ClassCastException out of this method.
        Bitmap bitmap = ((BitmapDrawable)context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).loadIcon(context.getPackageManager())).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        callback(Base64.encode(baos.toByteArray()));
    }

    /**
     * 文字介绍界面字体大小设置
     * @param data 字体大小
     */
    public void changeTextSize(JSONArray data) throws Exception{
        // The first argument is the size key and defaults to "m". The escaping that follows turns
        // a'b into a\'b and < into \x3c, so the value stays inside the quoted string and cannot
        // close the script tag.
        String sizeIndex = data.optString(0, "m");
        // 转义后再拼入脚本，避免参数破坏脚本结构
        sizeIndex = sizeIndex.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
        // A missing insertSnippet value counts as "false".
        boolean isCodeSnippet = Boolean.valueOf(MobileConfig.getInstance().getConfigValue("insertSnippet", "false"));
        if(isCodeSnippet){
            // Saved under IpuSharedPre/code_snippet; the tip tells the user it takes effect after
            // the next restart.
            SharedPrefUtil.put("IpuSharedPre", "code_snippet", "<script>document.getElementsByTagName('html')[0].setAttribute('size','" + sizeIndex + "');</script>");
            HintUtil.tip(context, "设置成功，应用下次重启后生效！", Toast.LENGTH_SHORT);
        }else{
            HintUtil.tip(context, "请在mobile-config.xml中配置insertSnippet属性！", Toast.LENGTH_SHORT);
        }
    }
}
