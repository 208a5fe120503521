/*
 * Listens for incoming SMS through a receiver registered on the given activity for SMS_RECEIVED.
 * It joins the parts of a multi-part message into one text and passes it to the listener with the
 * first part's sender and timestamp. The receiver unregisters itself once the listener returns
 * true.
 */
package com.ai.ipu.mobile.common.sms.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;

/**
 * 短信工具: 通过系统的短信广播监听收到的短信
 */
public class SmsTool {

    /**
     * 注册短信监听,监听器返回true后注销
     */
    public static void setSmsListener(final Activity activity, final OnSmsReceiveListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // A broadcast with no parsable messages is ignored and the receiver stays
                // registered.
                if (messages == null || messages.length == 0) {
                    return;
                }
                // 长短信由多段组成,拼接为一条
                StringBuilder content = new StringBuilder();
                for (SmsMessage message : messages) {
                    content.append(message.getMessageBody());
                }
                SmsMessage first = messages[0];
                // A false return keeps the receiver registered for later messages.
                if (listener.onSmsReceive(content.toString(), first.getOriginatingAddress(), first.getTimestampMillis())) {
                    activity.unregisterReceiver(this);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One below SYSTEM_HIGH_PRIORITY, the top of the range meant for app filters, so this
        // receiver runs ahead of most others on the ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // The registration is tied to this activity; it is removed here only after a true return.
        activity.registerReceiver(receiver, filter);
    }
}
