/*
 * Forwards the host's foreground and background switches to the page as 'onForeGround' and
 * 'onBackGround' JavaScript events. addForeBackGroundListner registers a listener with
 * LifeCycleManger, and deleteForeBackGroundListner removes it. This plugin's own onResume and
 * onPause pass the host's resume and pause on to LifeCycleManger.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;

import com.ai.ipu.mobile.common.lifecycle.LifeCycleManger;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

/**
 * <p>  监听IpuMobile前后台切换的事件 </p>
 */
public class IpuLifeCyclePlugin extends Plugin {
    public IpuLifeCyclePlugin(IIpuMobile ipumobile) {
        super(ipumobile);

    }

    public void addForeBackGroundListner(JSONArray json) {

        LifeCycleManger.createListener(context, new LifeCycleManger.Listener() {
            @Override
            public void onResumeEvent(Activity activity) {
                // The window.IpuMobile guard skips the event when the page has not defined
                // IpuMobile, instead of raising a script error.
                executeJs("window.IpuMobile && IpuMobile.triggerEvent('onForeGround');");

            }

            @Override
            public void onPauseEvent(Activity activity) {
                executeJs("window.IpuMobile && IpuMobile.triggerEvent('onBackGround');");
            }
        });
        callback("增加监听成功");
    }

    @Override
    public void onResume() {
        super.onResume();
        LifeCycleManger.resume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        LifeCycleManger.pause(context);
    }

    public void deleteForeBackGroundListner(JSONArray json) {
        LifeCycleManger.removeListner(context);
        callback("删除监听成功");
    }
}
