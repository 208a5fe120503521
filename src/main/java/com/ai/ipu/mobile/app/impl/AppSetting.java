/*
 * Holds the animation setting. On construction it reads IS_ANIMATION from the APP_SETTING shared
 * preferences, defaulting to true, and switches AnimationManager on or off to match. setAnimation
 * flips the switch and persists the value, while isAnimation reads the switch rather than the
 * stored preference.
 */
package com.ai.ipu.mobile.app.impl;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.app.IAppSetting;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.anim.AnimationManager;

import java.util.Map;

/**
 * app默认设置实现类
 *
 */
public class AppSetting implements IAppSetting {
    private final String APP_SETTING = "APP_SETTING";
    private final String IS_ANIMATION = "IS_ANIMATION";
    private static IAppSetting appSetting = null;
    /**
     * 默认设置实现类构造方法
     */
    protected AppSetting(ContextWrapper cxt) {
        init();
    }

    /**
     * 初始化
     */
    protected void init() {
        @SuppressWarnings("rawtypes")
        Map map = SharedPrefUtil.getAll(APP_SETTING);
        // A missing key defaults to true; the default only goes into the map returned by getAll
        // and is not written back to preferences.
        if (map.get(IS_ANIMATION) == null) {
            map.put(IS_ANIMATION, true);
        }
        // toString then parseBoolean accepts a stored Boolean or String; any value other than
        // "true", ignoring case, turns animation off.
        if (Boolean.parseBoolean(map.get(IS_ANIMATION).toString())){
            AnimationManager.openSwitch();
        }
        else {
            AnimationManager.shutSwitch();
        }
        
    }
    /**
     * 获取默认设置类实例
     * @param cxt 上下文
     * @return 默认设置实例
     */
    public static IAppSetting getInstance(ContextWrapper cxt){
        // The instance is created on the first call; later calls return it without re-reading
        // preferences.
        if (appSetting == null){
            synchronized (AppSetting.class) {
                appSetting = new AppSetting(cxt);
            }
        }
        return appSetting;
    }
    
    @Override
    public boolean isAnimation() {
        return AnimationManager.isAnimation();
    }

    @Override
    public void setAnimation(boolean isAnim) {
        if (isAnim) {
            AnimationManager.openSwitch();
        } else {
            AnimationManager.shutSwitch();
        }
        SharedPrefUtil.put(APP_SETTING, IS_ANIMATION, isAnim);
    }


}
