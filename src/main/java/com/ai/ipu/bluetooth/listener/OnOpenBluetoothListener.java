/*
 * Adapter state callbacks driven by OpenBluetoothReceiver, one for each of the on, off, turning-on
 * and turning-off states, each empty by default.
 */
package com.ai.ipu.bluetooth.listener;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙开启状态监听
 */
public abstract class OnOpenBluetoothListener {
	public void OnOpen(BluetoothAdapter adapter) {}

	public void OnOpened(BluetoothAdapter adapter) {}

	public void OnClosed(BluetoothAdapter adapter) {}

	public void OnClose(BluetoothAdapter adapter) {}
}
