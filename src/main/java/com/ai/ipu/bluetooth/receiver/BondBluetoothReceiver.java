/*
 * Handles pairing-request and bond-state broadcasts for one listener. On a pairing request it asks
 * the listener whether to proceed and, if so, sets a fixed PIN and starts bonding through
 * reflection on the device object. Bond-state changes are forwarded as onBonding or onBonded, and
 * the receiver unregisters itself once onBonded returns true.
 */
package com.ai.ipu.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnBondStateChangedListener;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.lang.reflect.Method;

/**
 * 蓝牙绑定状态变化监听实现
 */
public class BondBluetoothReceiver extends BroadcastReceiver {
    private String TAG = "BondBluetoothReceiver";

    /**
     * Must be non-null, since every handled broadcast calls into it without a check.
     */
    private OnBondStateChangedListener bondListener;

    public BondBluetoothReceiver(OnBondStateChangedListener bondListener) {
        this.bondListener = bondListener;
    }

    public void onReceive(Context contextthis, Intent intent) {
        // 绑定请求事件
        if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            // 获取蓝牙设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                // Listener exceptions are caught and logged here, so a failing callback does not
                // escape onReceive.
                if (bondListener.onPairingRequest(device)) {
                    // 绑定设备
                    try {
                        // 1.设置配对PIN码
                        Method setPin = device.getClass().getDeclaredMethod("setPin", byte[].class);
                        // setPin and createBond are looked up by name and invoked reflectively; if
                        // setPin's lookup or call fails, the error is logged and createBond is
                        // never reached.
                        setPin.invoke(device, new Object[] { "123".getBytes() });

                        // 2.创建绑定
                        Method createBond = device.getClass().getMethod("createBond");
                        createBond.invoke(device);
                    } catch (Exception e) {
                        IpuMobileLog.e(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage());
            }
        }
		// 绑定状态变化事件
        else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            // 获取蓝牙设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Only BONDING and BONDED are acted on; any other bond state is ignored.
            switch (device.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                try {
					bondListener.onBonding(device);
				} catch (Exception e) {
	                IpuMobileLog.e(TAG, e.getMessage());
				}

                break;
            case BluetoothDevice.BOND_BONDED:
				// 绑定监听回调
				try {
                    // True unregisters this receiver from the context that delivered the
                    // broadcast; false keeps it listening for further bond changes.
                    if (bondListener.onBonded(device)) {
						// 取消绑定状态变化监听
						contextthis.unregisterReceiver(this);
					}
				} catch (Exception e) {
					IpuMobileLog.e(TAG, e.getMessage());
				}
                break;
            }
        }
    }
}
