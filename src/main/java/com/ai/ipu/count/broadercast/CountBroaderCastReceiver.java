/*
 * Forwards each broadcast it receives to a callback when one was supplied. Without a callback, it
 * checks the current active network and, when connected, asks IpuCount to send all cached data,
 * logging any failure instead of throwing.
 */
package com.ai.ipu.count.broadercast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ai.ipu.count.IpuCount;

public class CountBroaderCastReceiver extends BroadcastReceiver {

    private final static String TAG = CountBroaderCastReceiver.class.getName();

    /**
     * Optional; when null, onReceive falls back to its own connectivity check.
     */
    private HanderNetConnChange handerNetConnChange;

    public CountBroaderCastReceiver(HanderNetConnChange handerNetConnChange) {
        this.handerNetConnChange = handerNetConnChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(handerNetConnChange != null) {
            handerNetConnChange.onNetConnChange();
        }else {
            // The intent's contents are ignored; only the live connectivity state decides whether
            // to send the caches.
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    IpuCount.sendAllCaches();
                    Log.i(TAG, "网络开了，连接成功，调用发送日志缓存");
                } catch (Exception e) {
                    Log.e(TAG, "缓存日志发送失败" + e.getMessage());
                }
            }
        }
    }

    /**
     * Lets the owner replace the built-in flush with its own reaction to a network change.
     */
    public static interface HanderNetConnChange {
        void onNetConnChange();
    }

}
