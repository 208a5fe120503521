/*
 * Discovery callbacks for ScanBluetoothReceiver; an onFound result of true stops the search.
 */
package com.ai.ipu.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙搜索监听
 */
public abstract class OnSearchDeviceListener {
	public abstract boolean onFound(BluetoothDevice device);

	public void onFinished() {
	}

	public void onstarted() {
	}
}
