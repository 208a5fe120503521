/*
 * Forwards adapter state changes to an OnOpenBluetoothListener, mapping each of the four adapter
 * states to its own callback and passing the adapter along. The receiver removes itself when the
 * adapter reaches STATE_OFF.
 */
package com.ai.ipu.mobile.common.bluetooth.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;

/**
 * 蓝牙开启广播接收器
 * 
 */
public class OpenBluetoothReceiver extends BroadcastReceiver {

    /**
     * 蓝牙开启状态监听器
     */
    private OnOpenBluetoothListener openListener;
    
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 构造函数
     * @param openListener 开启状态监听器
     * @param mBluetoothAdapter 蓝牙适配器对象
     */
    public OpenBluetoothReceiver(OnOpenBluetoothListener openListener, BluetoothAdapter mBluetoothAdapter) {
        this.openListener = openListener;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver
     * #onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default when the extra is absent. It matches no case and is not STATE_OFF, so
        // such an intent is ignored.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        // A null listener is allowed, since openBluetooth() passes one, and the unregister step
        // below still runs.
        if(openListener != null){
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    openListener.OnClosed(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_ON:
                    openListener.OnOpened(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    openListener.OnClose(mBluetoothAdapter);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    openListener.OnOpen(mBluetoothAdapter);
                    break;
            }
        }
        // Only STATE_OFF unregisters. After STATE_ON the receiver stays registered and keeps
        // reporting later changes.
        if (state == BluetoothAdapter.STATE_OFF) {
            context.unregisterReceiver(this);
        }
    }

}
