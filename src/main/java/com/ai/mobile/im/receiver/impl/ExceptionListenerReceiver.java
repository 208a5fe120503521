/*
 * Logs the Throwable carried in the "exception" extra of the uncaught-exception broadcast at error
 * level; other actions are ignored.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 推送连接异常广播接收器, 记录 I/O 处理中未捕获的异常.
 */
public class ExceptionListenerReceiver extends BroadcastReceiver
{

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive (Context context, Intent intent)
    {
        if ("com.ai.mobile.im.UNCAUGHT_EXCEPTION".equals(intent.getAction()))
        {
            // If the extra is missing, the cast yields null and the line is logged without a stack
            // trace.
            Log.e(TAG, "推送连接异常", (Throwable) intent.getSerializableExtra("exception"));
        }
    }
}
