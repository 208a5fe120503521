/*
 * Ends the app process. exitApp first finishes the current framework activity when the application
 * is an IpuBasicApplication, and killApp kills the process straight away.
 */
package com.ai.ipu.mobile.app;

import android.app.Activity;
import android.os.Process;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.IpuBasicApplication;

/**
 * 应用的退出操作
 */
public class MobileOperation {

    /**
     * 退出应用：关闭当前界面并结束进程
     */
    public static void exitApp() {
        if (ApplicationManager.getApplication() instanceof IpuBasicApplication) {
            IIpuMobile current = ((IpuBasicApplication) ApplicationManager.getApplication()).getCurrentIpuMobile();
            if (current != null) {
                Activity activity = current.getActivity();
                // Calls finish only on an activity that is not already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        // The process is killed whether or not an activity was found to finish.
        Process.killProcess(Process.myPid());
    }

    /**
     * 立即杀掉应用进程
     */
    public static void killApp() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
