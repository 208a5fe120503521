/*
 * Static device checks built on system services. One reports whether any network is connected.
 * Another reports whether the top running task belongs to a different package. A third flags an
 * emulator from the telephony device id.
 */
package com.ai.mobile.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class MobileUtil
{

    /**
     * 检测手机有无网络连接.
     * 
     * @param context
     * @return
     */
    public static boolean checkNetWork (Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network is required before the full list is scanned; the first network
        // in CONNECTED state returns true.
        if (manager != null && manager.getActiveNetworkInfo() != null)
        {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            for (NetworkInfo tempInfo : info)
            {
                if (tempInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查当前程序运行是否处于后台
     * 
     * @param context
     * @return boolean 是否处于后台
     */
    public static boolean isInBackground (Context context)
    {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is asked for; an empty result counts as background.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list.size() <= 0)
        {
            return true;
        }
        // The app is in the foreground only when the top activity's package equals this context's
        // package name.
        String currentPackageName = list.get(0).topActivity.getPackageName();
        String myPackageName = context.getPackageName();
        if (!myPackageName.equals(currentPackageName))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断是否模拟器启动
     * 
     * @param context
     * @return boolean 是否模拟器 true 否 false
     */
    public static boolean isEmulator (Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null device id, or this fixed all-zero id, is reported as an emulator; any other id is
        // not.
        if (imei == null || imei.equals("000000000000000"))
        {
            return true;
        }
        return false;
    }
}
