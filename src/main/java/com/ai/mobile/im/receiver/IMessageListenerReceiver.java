/*
 * Callbacks for the outcome of sent messages, for incoming messages and for server replies.
 */
package com.ai.mobile.im.receiver;

import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.ReplyMessage;

/**
 * 消息广播监听接口
 */
public interface IMessageListenerReceiver
{

    void onSentSucceed (AbstractMessage succMsg);

    void onSentFailed (Exception e, AbstractMessage failmsg);

    void onMessageReceived (AbstractMessage succMsg);

    void onReplyReceived (ReplyMessage replyMsg);
}
