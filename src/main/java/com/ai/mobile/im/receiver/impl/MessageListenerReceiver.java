/*
 * Broadcast receiver that sorts IM message broadcasts by action and hands them to four callbacks.
 * In this class each callback only logs, and behaviour comes from overriding them. onReceive
 * stores the context, compares the action, reads the Serializable extras "message" and, for
 * failures, "exception", casts them, and calls the matching callback. Actions it does not match,
 * such as the connection actions in the shared filter, are ignored.
 */
package com.ai.mobile.im.receiver.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.mobile.im.excep.SessionDisableException;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.ReplyMessage;
import com.ai.mobile.im.receiver.IMessageListenerReceiver;

public class MessageListenerReceiver extends BroadcastReceiver implements IMessageListenerReceiver
{
    private final String TAG = getClass().getSimpleName();

    /**
     * Replaced on every onReceive, so it holds the context of the latest broadcast and stays null
     * until the first one arrives.
     */
    public Context       context;

    @Override
    public void onReceive (Context context, Intent intent)
    {
        this.context = context;

        // The action is compared by calling equals on it, so an intent without an action throws
        // NullPointerException here.
        if (intent.getAction().equals("com.ai.mobile.im.MESSAGE_RECEIVED"))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            // An absent extra reaches the callback as null; an extra of another type throws
            // ClassCastException at the cast.
            AbstractMessage msg = (AbstractMessage) intent.getSerializableExtra("message");
            onMessageReceived(msg);
        } else if (intent.getAction().equals("com.ai.mobile.im.REPLY_RECEIVED"))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            ReplyMessage msg = (ReplyMessage) intent.getSerializableExtra("message");
            onReplyReceived(msg);
        } else if (intent.getAction().equals("com.ai.mobile.im.SENT_FAILED"))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            // A failure broadcast carries two extras, the exception and the message that failed.
            Exception e = (Exception) intent.getSerializableExtra("exception");
            AbstractMessage msg = (AbstractMessage) intent.getSerializableExtra("message");
            onSentFailed(e, msg);
        } else if (intent.getAction().equals("com.ai.mobile.im.SENT_SUCCESS"))
        {
            Log.d(TAG, "*******" + "Receive Action" + "*******:" + intent.getAction());
            AbstractMessage msg = (AbstractMessage) intent.getSerializableExtra("message");
            onSentSucceed(msg);
        }

    }

    /**
     * The default callbacks only log a short event line and do nothing else.
     */
    @Override
    public void onSentSucceed (AbstractMessage succMsg)
    {
        Log.d(TAG, "发送成功事件");
    }

    @Override
    public void onSentFailed (Exception e, AbstractMessage failmsg)
    {
        Log.d(TAG, "发送失败事件");

        if (e instanceof SessionDisableException)
        {

        }
    }

    @Override
    public void onMessageReceived (AbstractMessage succMsg)
    {
        Log.d(TAG, "接收信息事件");
    }

    @Override
    public void onReplyReceived (ReplyMessage replyMsg)
    {
        Log.d(TAG, "响应信息事件");
    }

}
