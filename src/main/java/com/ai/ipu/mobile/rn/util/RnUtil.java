/*
 * Helpers for the RN host activity. buildReactInstanceManager sets up one React instance for an
 * IpuRnActivity from the configured JS bundle, the main and IPU packages, and any extra packages
 * the activity supplies. buildRnView gives each page a root view, and the onHost methods forward
 * the activity lifecycle to that activity's instance manager, doing nothing for other activities.
 */
package com.ai.ipu.mobile.rn.util;

import android.app.Activity;

import com.ai.ipu.mobile.rn.IpuRnActivity;
import com.ai.ipu.mobile.rn.config.RnConfig;
import com.ai.ipu.mobile.rn.module.IpuRnPackage;
import com.ai.ipu.mobile.rn.view.IpuReactRootView;
import com.ai.ipu.mobile.rn.view.ReactViewCacheManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

/**
 * RN 宿主界面的工具：建 ReactInstanceManager、建根视图、转发生命周期
 */
public class RnUtil {

    public static ReactInstanceManager buildReactInstanceManager(IpuRnActivity activity) {
        // Developer support follows RnConfig, and the instance starts in the BEFORE_RESUME state
        // until onHostResume is forwarded.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setCurrentActivity(activity)
                .setJSBundleFile(RnConfig.getJsBundlePath())
                .addPackage(new MainReactPackage())
                .addPackage(new IpuRnPackage())
                .setUseDeveloperSupport(RnConfig.isRnDevEnable())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
        // Extra packages are optional; when the activity returns null, nothing is added.
        if (activity.getExtraReactPkgs() != null) {
            builder.addPackages(activity.getExtraReactPkgs());
        }
        return builder.build();
    }

    /**
     * A view cached for the page is reused; otherwise the page's component (registered in JS under
     * the pageAction name) is started in a new root view.
     */
    public static IpuReactRootView buildRnView(IpuRnActivity activity, String pageAction) {
        IpuReactRootView view = ReactViewCacheManager.getView(pageAction);
        if (view == null) {
            view = new IpuReactRootView(activity, pageAction);
            // Starts the component named pageAction with no initial properties on the activity's
            // instance manager.
            view.startReactApplication(activity.getIpuReactInstanceManager(), pageAction, null);
        }
        return view;
    }

    public static void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        ReactInstanceManager manager = getManager(activity);
        // The manager is null for activities that are not IpuRnActivity, so the call is skipped.
        if (manager != null) {
            manager.onHostResume(activity, handler);
        }
    }

    public static void onHostPause(Activity activity) {
        ReactInstanceManager manager = getManager(activity);
        if (manager != null) {
            manager.onHostPause(activity);
        }
    }

    public static void onHostDestroy(Activity activity) {
        ReactInstanceManager manager = getManager(activity);
        if (manager != null) {
            manager.onHostDestroy(activity);
        }
    }

    private static ReactInstanceManager getManager(Activity activity) {
        // Any other activity type yields null, which each forwarding method checks.
        return activity instanceof IpuRnActivity ? ((IpuRnActivity) activity).getIpuReactInstanceManager() : null;
    }
}
