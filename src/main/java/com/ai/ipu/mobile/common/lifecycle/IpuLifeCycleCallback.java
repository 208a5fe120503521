/*
 * Forwards only the resumed and paused activity events to the static LifeCycleManger, and inherits
 * empty handlers for every other lifecycle callback.
 */
package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;

import com.ai.ipu.mobile.frame.IpuActivityLifecycleCallbacks;

/**
 * 把Activity的返回/离开事件转给{@link LifeCycleManger}
 */
public class IpuLifeCycleCallback extends IpuActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        LifeCycleManger.resume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifeCycleManger.pause(activity);
    }
}
