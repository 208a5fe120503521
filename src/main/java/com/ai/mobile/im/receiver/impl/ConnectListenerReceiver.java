/*
 * Maps the four push-connection broadcast actions to overridable hooks. Each default hook only
 * logs at debug level, so a subclass overrides the ones it needs. An intent with any other action
 * is ignored.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 推送连接广播接收器: 连接成功、失败、断开、销毁.
 */
public class ConnectListenerReceiver extends BroadcastReceiver
{

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.ai.mobile.im.CONNECTION_SUCCESS".equals(action))
        {
            onConnectionSucceed();
        } else if ("com.ai.mobile.im.CONNECTION_FAILED".equals(action))
        {
            // A missing "exception" extra arrives as null and is logged as "null".
            onConnectionFailed((Exception) intent.getSerializableExtra("exception"));
        } else if ("com.ai.mobile.im.CONNECTION_CLOSED".equals(action))
        {
            onConnectionClosed();
        } else if ("com.ai.mobile.im.CONNECTION_DESTROY".equals(action))
        {
            onConnectionDestroy();
        }
    }

    public void onConnectionSucceed ()
    {
        Log.d(TAG, "连接成功事件");
    }

    public void onConnectionFailed (Exception exception)
    {
        Log.d(TAG, "连接失败事件:" + exception);
    }

    public void onConnectionClosed ()
    {
        Log.d(TAG, "连接断开事件");
    }

    public void onConnectionDestroy ()
    {
        Log.d(TAG, "连接销毁事件");
    }
}
