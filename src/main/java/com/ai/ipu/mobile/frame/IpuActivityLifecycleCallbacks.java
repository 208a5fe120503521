/*
 * Adapter with empty bodies for every Application.ActivityLifecycleCallbacks method. A subclass
 * overrides only the events it needs and inherits no-ops for the rest.
 */
package com.ai.ipu.mobile.frame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks的空实现，子类按需覆盖
 */
public abstract class IpuActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Once registered on the Application, each callback fires for every activity in the process.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
