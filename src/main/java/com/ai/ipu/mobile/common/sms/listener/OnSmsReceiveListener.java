package com.ai.ipu.mobile.common.sms.listener;

/**
 * 短信接收监听
 */
public interface OnSmsReceiveListener {
    /**
     * @param content 短信内容
     * @param sender 发送号码
     * @param time 发送时间(毫秒)
     * @return true表示已处理,监听随即移除
     */
    boolean onSmsReceive(String content, String sender, long time);
}
