/*
 * Callbacks for network changes and for the push connection going up or down.
 */
package com.ai.mobile.im.receiver;

import android.net.NetworkInfo;

/**
 * 网络与连接状态监听接口
 */
public interface IStatusListenerReceiver
{

    void onNetworkChanged (NetworkInfo info);

    void onConnectionStatus (boolean isConnected);
}
