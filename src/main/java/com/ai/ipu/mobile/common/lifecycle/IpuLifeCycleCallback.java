package com.ai.ipu.mobile.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 把Activity的返回/离开事件转给{@link LifeCycleManger}
 */
public class IpuLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        LifeCycleManger.resume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifeCycleManger.pause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
