/*
 * Turns Bluetooth broadcasts into OnConnectStateChangedListener calls. Adapter connection-state
 * changes map to the four matching callbacks, and device ACL connect or disconnect broadcasts map
 * to onConnected and onDisConnected. Any other action or state value is ignored.
 */
package com.ai.ipu.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnConnectStateChangedListener;

/**
 * 蓝牙连接状态变化监听实现
 */
public class ConnectBluetoothReceiver extends BroadcastReceiver {
    private OnConnectStateChangedListener connectListener;

    /**
     * The listener must not be null, since every handled event calls it without a check.
     */
    public ConnectBluetoothReceiver(OnConnectStateChangedListener connectListener) {
        this.connectListener = connectListener;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 适配器连接状态变化
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // -1 is used when the extra is missing; it matches no case, so no callback runs.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)) {
                case BluetoothAdapter.STATE_CONNECTING:
                    connectListener.onConnecting();
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    connectListener.onConnected();
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    connectListener.onDisConnecting();
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    connectListener.onDisConnected();
                    break;
            }
        }
        // 链路连上、断开
        else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // ACL broadcasts are sent per device, so if both kinds of broadcast are subscribed,
            // one connection can trigger onConnected more than once.
            connectListener.onConnected();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            connectListener.onDisConnected();
        }
    }
}
