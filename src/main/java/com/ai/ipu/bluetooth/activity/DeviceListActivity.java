/*
 * Shows Bluetooth devices for the user to pick from. Bonded devices are listed at once, and
 * devices found by a discovery scan are added as they arrive. Picking one stops discovery and
 * returns its address and name to the caller; discovery is also cancelled when the activity is
 * destroyed. The list uses ShareByBluetoothActivity.DeviceListAdapter over the shared deviceList,
 * so adding to the list and calling notifyDataSetChanged updates the screen.
 */
package com.ai.ipu.bluetooth.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ai.ipu.bluetooth.R;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.bluetooth.util.BluetoothTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备选择：列出已配对和搜索到的设备，点选后以 RESULT_OK 返回 device_address、device_name
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private BluetoothTool tool;
    /**
     * The adapter reads this list directly. Entries are only added, and onFound skips devices
     * already present.
     */
    private final List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    private ListView deviceListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未选择设备就退出时，调用方收到 RESULT_CANCELED
        setResult(RESULT_CANCELED);
        deviceListView = new ListView(this);
        setContentView(deviceListView);
        tool = new BluetoothTool(this);
        deviceList.addAll(tool.getBondedDevices());
        deviceListView.setAdapter(new ShareByBluetoothActivity.DeviceListAdapter(this, deviceList,
                R.layout.share_apk_device_list_item));
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                // Stops the scan before leaving so it does not keep running after a device is
                // chosen.
                tool.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
                // Replaces the RESULT_CANCELED set in onCreate; the two extras are the only data
                // returned.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // 调用方已确认蓝牙开启
        tool.searchDevice(new OnSearchDeviceListener() {
            @Override
            public boolean onFound(BluetoothDevice device) {
                // BluetoothDevice equality compares addresses, so a bonded device found again by
                // the scan is not listed twice.
                if (!deviceList.contains(device)) {
                    deviceList.add(device);
                    ((BaseAdapter) deviceListView.getAdapter()).notifyDataSetChanged();
                }
                return false;
            }
        }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits without a selection, such as the back button, where onItemClick never ran.
        tool.cancelDiscovery();
    }
}
