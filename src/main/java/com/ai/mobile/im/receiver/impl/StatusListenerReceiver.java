/*
 * Broadcast receiver that turns connectivity changes and IM connection-status broadcasts into two
 * callbacks, which here only log. A connectivity change is not read from the intent: it queries
 * ConnectivityManager for the current active network. A status broadcast is reduced to one
 * boolean.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ai.mobile.im.receiver.IStatusListenerReceiver;

/**
 * 推送广播状态接收器 ， 用于监听网络状态变化和服务器连接状态.
 * */

public class StatusListenerReceiver extends BroadcastReceiver implements IStatusListenerReceiver
{

    private final String TAG = getClass().getSimpleName();

    /**
     * Holds the context of the latest broadcast and stays null until the first one arrives.
     */
    protected Context    context;

    @Override
    public void onReceive (Context context, Intent intent)
    {

        this.context = context;

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            // getActiveNetworkInfo returns null when there is no default network, so
            // onNetworkChanged can receive null.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            onNetworkChanged(networkInfo);
        } else if (intent.getAction().equals("com.ai.mobile.im.CONNECTION_STATUS"))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            // A missing KEY_CONN_STATUS extra defaults to false and is reported as not connected.
            boolean isAvailable = intent.getBooleanExtra("KEY_CONN_STATUS", false);
            onConnectionStatus(isAvailable);
        }
    }

    @Override
    public void onNetworkChanged (NetworkInfo info)
    {
        Log.d(TAG, "网络改变事件");
    }

    @Override
    public void onConnectionStatus (boolean isConnected)
    {
        Log.d(TAG, "连接状态事件");
    }

}
