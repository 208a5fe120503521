/*
 * Relays discovery broadcasts to an OnSearchDeviceListener: each found device goes to onFound, and
 * the end of discovery goes to onFinished. After onFinished the receiver unregisters itself. The
 * BluetoothTool reference is held so that a true result from onFound can stop discovery early.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;

/**
 * 蓝牙设备扫描广播接收器
 * 
 */
public class ScanBluetoothReceiver extends BroadcastReceiver {

    /**
     * 设备查找监听器
     */
    private OnSearchDeviceListener searchListener;
    
    /**
     * 蓝牙工具类
     */
    private BluetoothTool mBluetoothTool;

    /**
     * 构造函数
     * @param mBluetoothTool 蓝牙工具类
     * @param searchListener 查询设备监听器
     */
    public ScanBluetoothReceiver(BluetoothTool mBluetoothTool, OnSearchDeviceListener searchListener) {
        this.searchListener = searchListener;
        this.mBluetoothTool = mBluetoothTool;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver
     * #onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            //如果查找成功
            if (searchListener.onFound(device)) {
                // A true result from onFound means the wanted device is found. Cancelling
                // discovery leads to the finished broadcast, which runs the cleanup below.
                mBluetoothTool.cancelDiscovery();
            }
        } else if (intent.getAction().equals(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            searchListener.onFinished();
            // Unregistering here ends this receiver's single search session.
            context.unregisterReceiver(this);
        }
    }

}
