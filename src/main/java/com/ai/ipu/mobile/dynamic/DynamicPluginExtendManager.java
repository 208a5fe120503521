package com.ai.ipu.mobile.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

/**
 * 此类为动态工厂拉取插件，可以直接拉起
 *
 */
public class DynamicPluginExtendManager {

    /**
     * 通过工厂，拉起动态插件
     *
     * @param ctx        上下文
     * @param pluginName 插件名称
     * @throws Exception
     */
    public static void startPluginActivity(Context ctx, String pluginName) throws Exception {
        DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(ctx, pluginName);
        DLPluginManager dm = DLPluginManager.getInstance(ctx);
        dm.startPluginActivity(ctx, new DLIntent(dp.getPackageName(), dp.getDefaultActivity()));
    }

    /**
     * 通过工厂，拉起动态插件
     *
     * @param ctx        上下文
     * @param pluginName 插件名称
     * @param requestCode 请求码
     * @throws Exception
     */
    public static void startPluginActivityForResult(Context ctx, String pluginName, int requestCode) throws Exception {
        DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(ctx, pluginName);
        DLPluginManager dm = DLPluginManager.getInstance(ctx);
        dm.startPluginActivityForResult(ctx, new DLIntent(dp.getPackageName(), dp.getDefaultActivity()), requestCode);
    }

    /**
     * 获取动态插件中的图片资源
     *
     * @param ctx          上下文
     * @param pluginName   插件名称
     * @param resourceName 资源名称
     * @return 图片资源
     * @throws Exception
     */
    public static Drawable getResourceDrawable(Context ctx, String pluginName, String resourceName) throws Exception {
        DynamicPlugin dp = DynamicPluginLoadManager.loadPlugin(ctx, pluginName);
        int resId = dp.getResources().getIdentifier(resourceName, "drawable", dp.getPackageName());
        Drawable dw = dp.getResources().getDrawable(resId);
        return dw;
    }
}
