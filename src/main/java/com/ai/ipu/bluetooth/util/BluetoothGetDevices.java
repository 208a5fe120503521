/*
 * Runs a Bluetooth scan through the injected BluetoothTool and collects each newly found device
 * into a list. It shows hints on the activity given by setContext when the scan starts and for
 * each new device. When the scan ends it shows the whole list. getDevices returns the same list
 * object the scan keeps filling.
 */
package com.ai.ipu.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.ui.HintUtil;

import java.util.ArrayList;
import java.util.List;

public class BluetoothGetDevices {
    private List<BluetoothDevice> devices;
    private BluetoothTool bluetoothTool;
    /**
     * Set only by setContext, so every hint in searchDevices passes null until that call is made.
     */
    private Activity context;

    public BluetoothGetDevices(BluetoothTool b) {
        bluetoothTool = b;
        devices = new ArrayList<BluetoothDevice>();
    }

    public void searchDevices() {
        // Passing true lets BluetoothTool switch the adapter on first when it is disabled, instead
        // of throwing.
        bluetoothTool.searchDevice(new OnSearchDeviceListener() {
            @Override
            public void onstarted() {
                HintUtil.tip(context, "扫描开始");
            }
            @Override
            public boolean onFound(BluetoothDevice device) {
                // BluetoothDevice equality compares hardware addresses, so a device reported
                // several times in one scan is stored and announced once.
                if (!devices.contains(device)) {
                    devices.add(device);
                    HintUtil.tip(context, "新增" + device.toString());
                }
                return false;
            }
            @Override
            public void onFinished() {
                HintUtil.tip(context, "扫描结束");
                // Reads the field at the time of the callback, so a list swapped in by setDevices
                // mid-scan is the one shown.
                HintUtil.alert(context, devices.toString());
            }
        }, true);

    }

    public List<BluetoothDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    public void setContext(Activity c) {
        this.context = c;
    }
}
