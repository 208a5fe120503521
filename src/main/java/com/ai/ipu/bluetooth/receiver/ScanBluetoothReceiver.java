/*
 * Relays discovery broadcasts to an OnSearchDeviceListener. Each found device is offered to
 * onFound, and a true result cancels discovery through BluetoothTool. The finished broadcast
 * triggers onFinished and unregisters this receiver.
 */
package com.ai.ipu.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.bluetooth.util.BluetoothTool;

/**
 * 蓝牙搜索监听实现
 */
public class ScanBluetoothReceiver extends BroadcastReceiver {
    private BluetoothTool mBluetoothTool;
    private OnSearchDeviceListener searchListener;

    public ScanBluetoothReceiver(BluetoothTool mBluetoothTool,
                                 OnSearchDeviceListener searchListener) {
        this.searchListener = searchListener;
        this.mBluetoothTool = mBluetoothTool;
    }

    public void onReceive(Context context, Intent intent) {
        // 找到设备时
        if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // 是否停止搜索
            if (searchListener.onFound(device)) {
                // Cancelling only ends the scan; the receiver unregisters when the finished
                // broadcast arrives.
                mBluetoothTool.cancelDiscovery();
            }
        }
		// 搜索结束时
        else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            searchListener.onFinished();
            // Unregistering here means one receiver serves a single search, so a new search needs
            // a new registration.
            context.unregisterReceiver(this);
        }
		// 开始搜索时
        else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            searchListener.onstarted();
        }
    }
}
