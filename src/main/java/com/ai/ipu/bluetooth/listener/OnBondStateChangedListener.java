/*
 * Bonding callbacks for BondBluetoothReceiver. An onBonded result of true ends listening, and the
 * default onPairingRequest returns true so pairing goes ahead.
 */
package com.ai.ipu.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙绑定状态监听
 */
public abstract class OnBondStateChangedListener {
	public void onBonding(BluetoothDevice device) throws Exception{}
	public abstract boolean onBonded(BluetoothDevice device) throws Exception;
	public boolean onPairingRequest(BluetoothDevice device) throws Exception{ return true; }
}
