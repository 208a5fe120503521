/*
 * Relays pairing broadcasts for one bonding attempt to an OnBondStateChangedListener. On a pairing
 * request it asks the listener whether to accept and, if so, sets a PIN and starts bonding through
 * reflection. On bond state changes it reports the bonding and bonded states, and it unregisters
 * itself once onBonded returns true. Every listener exception is caught and logged, so a failing
 * callback does not escape onReceive.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ai.ipu.bluetooth.listener.OnBondStateChangedListener;

/**
 * 蓝牙设备配对状态监听广播器
 * 
 */
public class BondBluetoothReceiver extends BroadcastReceiver {

    /**
     * 日志标签
     */
    private static final String TAG = "BondBluetoothReceiver";
    
    /**
     * 配对状态监听器
     */
    private OnBondStateChangedListener bondListener;

    /**
     * 构造函数
     * @param bondListener 配对状态改变监听器
     */
    public BondBluetoothReceiver(OnBondStateChangedListener bondListener) {
        this.bondListener = bondListener;
    }

    /**
     * 广播接收
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收到用户请求配对
        if (intent.getAction().equals(
                "android.bluetooth.device.action.PAIRING_REQUEST")) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                //是否允许配对请求,允许的话则传递简单的配对码
                if (bondListener.onPairingRequest(device)) {
                    try {
                        // setPin and createBond are reached by reflection, and the PIN is the
                        // bytes of "123". The PIN is set before createBond so it is in place when
                        // bonding starts. Any lookup or invocation failure is logged and the
                        // request is left alone.
                        device.getClass()
                                .getDeclaredMethod("setPin", byte[].class)
                                .invoke(device, new Object[] { "123".getBytes() });
                        device.getClass().getMethod("createBond").invoke(device);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        } else if (intent.getAction().equals(
                "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
            // 获取设备的具体状态
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The state is read from the device object, not from an intent extra. BOND_NONE
            // matches neither branch below, so it gives no callback and leaves the receiver
            // registered.
            int state = device.getBondState();
            //11 正在配对
            if (state == BluetoothDevice.BOND_BONDING) {
                try {
                    bondListener.onBonding(device);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            } else {
                // 取消注册
                try {
                    //12 完成配对
                    if (state == BluetoothDevice.BOND_BONDED) {
                        // Unregistering only on a true result lets a listener ignore bonded events
                        // for other devices and keep waiting.
                        if (bondListener.onBonded(device)) {
                            context.unregisterReceiver(this);
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
