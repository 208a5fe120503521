package com.ai.ipu.mobile.rn.util;

import com.ai.ipu.mobile.rn.IpuRnActivity;

/**
 * 当前的 RN 宿主界面：IpuRnActivity 在 onCreate 时登记，onDestroy 时清除
 */
public class CurrentActivity {
    private static IpuRnActivity activity;

    public static void set(IpuRnActivity current) {
        activity = current;
    }

    public static IpuRnActivity get() {
        return activity;
    }
}
