/*
 * Turns adapter state-change broadcasts into OnOpenBluetoothListener calls, passing along the
 * adapter given at construction, and unregisters itself once Bluetooth reaches the off state.
 */
package com.ai.ipu.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;

/**
 * 蓝牙监听实现
 */
public class OpenBluetoothReceiver extends BroadcastReceiver {
    private OnOpenBluetoothListener openListener;
    private BluetoothAdapter mBluetoothAdapter;

    public OpenBluetoothReceiver(OnOpenBluetoothListener openListener,
                                 BluetoothAdapter mBluetoothAdapter) {
        this.openListener = openListener;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    public void onReceive(Context context, Intent intent) {
        // 获取蓝牙当前开启状态
        int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        // A null listener only skips the callbacks; the unregister on STATE_OFF below still runs.
        if (this.openListener != null) {
            // 根据状态回调指定方法
            switch (status) {
                case BluetoothAdapter.STATE_OFF: // 蓝牙以关闭
                    this.openListener.OnClosed(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_ON: // 蓝牙已打开
                    // STATE_ON is the point at which MobileNetWork's listeners send the app
                    // package.
                    this.openListener.OnOpened(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF: // 蓝牙正在关闭
                    this.openListener.OnClose(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON: // 蓝牙正在打开
                    this.openListener.OnOpen(mBluetoothAdapter);
                    break;
            }
        }
        // 蓝牙以关闭，取消广播监听
        if (status == BluetoothAdapter.STATE_OFF)
            context.unregisterReceiver(this);
    }
}
