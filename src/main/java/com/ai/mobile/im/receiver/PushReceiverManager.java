/*
 * Keeps one static, process-wide list of broadcast receivers and registers each with an Activity
 * for the IM push actions plus connectivity changes. Unregistration happens later, either for one
 * receiver or for all at once. The list is shared by every caller, whichever Activity did the
 * registering. The no-argument teardown unregisters all listed receivers through the single
 * context it is given.
 */
package com.ai.mobile.im.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PushReceiverManager
{

    /**
     * Holds receivers in registration order; membership and removal rely on equals. A receiver is
     * listed only after it passes the duplicate check.
     */
    private static List<BroadcastReceiver> pushReceivers = new ArrayList<BroadcastReceiver>();

    public static void registerMessageListener (Activity context, BroadcastReceiver receiver)
    {
        // A single filter covers message, send-result, reply, connection-lifecycle, connectivity,
        // uncaught-exception and connection-status actions, so every receiver passed in is offered
        // all of them.
        IntentFilter mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.ai.mobile.im.MESSAGE_RECEIVED");
        mMessageFilter.addAction("com.ai.mobile.im.SENT_FAILED");
        mMessageFilter.addAction("com.ai.mobile.im.SENT_SUCCESS");
        mMessageFilter.addAction("com.ai.mobile.im.CONNECTION_SUCCESS");
        mMessageFilter.addAction("com.ai.mobile.im.CONNECTION_FAILED");
        mMessageFilter.addAction("com.ai.mobile.im.CONNECTION_CLOSED");
        mMessageFilter.addAction("com.ai.mobile.im.CONNECTION_DESTROY");
        mMessageFilter.addAction("com.ai.mobile.im.REPLY_RECEIVED");

        mMessageFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mMessageFilter.addAction("com.ai.mobile.im.UNCAUGHT_EXCEPTION");

        mMessageFilter.addAction("com.ai.mobile.im.CONNECTION_STATUS");

        // a receiver already listed is registered once, so teardown unregisters it once
        if (pushReceivers.contains(receiver))
        {
            return;
        }
        pushReceivers.add(receiver);
        // From API 33 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away
        // from the receiver; older versions use the two-argument form, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, mMessageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            context.registerReceiver(receiver, mMessageFilter);
        }
    }

    /**
     * A receiver that is not in the list is ignored and never reaches unregisterReceiver.
     */
    public static void unregisterMessageListener (Activity context, BroadcastReceiver receiver)
    {
        for (BroadcastReceiver re : pushReceivers)
        {
            if (re.equals(receiver))
            {
                context.unregisterReceiver(receiver);
                pushReceivers.remove(receiver);
                // the list was modified, so the iteration must not continue
                break;
            }
        }
    }

    /**
     * Every listed receiver is unregistered through this one context, and then the list is
     * emptied.
     */
    public static void unregisterMessageListener (Activity context)
    {
        for (BroadcastReceiver receiver : pushReceivers)
        {
            context.unregisterReceiver(receiver);
        }
        pushReceivers.clear();
    }

}
