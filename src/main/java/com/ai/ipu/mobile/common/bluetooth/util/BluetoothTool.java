/*
 * Wraps the default Bluetooth adapter for one Activity to turn Bluetooth on and off, make the
 * device discoverable, scan, pair and send files. Each asynchronous step registers a fresh
 * receiver on the Activity (OpenBluetoothReceiver, ScanBluetoothReceiver or
 * BondBluetoothReceiver). That receiver turns system broadcasts into listener callbacks and
 * unregisters itself at its end state. searchDevice chains opening and scanning, and
 * sendFileByAutoPair chains pairing and sending, so the file goes out from the bonded callback.
 * Blocking RFCOMM socket work runs on a dedicated HandlerThread, and files are handed to the
 * system Bluetooth OPP component through either its content provider or its share activity.
 */
package com.ai.ipu.mobile.common.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ai.ipu.bluetooth.listener.OnBondStateChangedListener;
import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.receiver.BondBluetoothReceiver;
import com.ai.ipu.mobile.common.bluetooth.receiver.OpenBluetoothReceiver;
import com.ai.ipu.mobile.common.bluetooth.receiver.ScanBluetoothReceiver;
import com.ai.ipu.mobile.util.IpuMobileUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * 蓝牙功能工具类
 * 
 */
public class BluetoothTool {

    /**
     * 日志标签
     */
    protected static final String TAG = "BluetoothTool";

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * 在独立子线程中初始化并连接蓝牙Socket的Handler
     */
    private Handler socketHandler = new Handler();

    /**
     * 蓝牙socket
     */
    private BluetoothSocket socket;

    /**
     * 请求码
     */
    private static final int BLUETOOTH_RES_CODE = 1000;

    /**
     * 构造函数 - 需要蓝牙设备支持
     * 
     * @param mActivity
     */
    public BluetoothTool(Activity mActivity) {
        // 蓝牙工具
        HandlerThread htThread = new HandlerThread("other_thread");
        // The thread must be started before its looper is read, because getLooper gives null for a
        // thread that is not running. The handler built on that looper runs posted socket work off
        // the caller's thread and replaces the field's default handler.
        htThread.start();
        this.socketHandler = new Handler(htThread.getLooper());

        // 初始化蓝牙组件
        this.mActivity = mActivity;
        // 获取默认的适配器
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 如果不支持蓝牙
        if (mBluetoothAdapter == null) {
            // A device without Bluetooth fails construction, so every other method can use the
            // adapter without a null check.
            throw new RuntimeException("bluetooth is unavailable ");
        }
    }

    /**
     * 判断蓝牙是否开启
     * 
     * @return
     */
    public boolean isEnabled() {
        return this.mBluetoothAdapter.isEnabled();
    }

    /**
     * 查找设备是否正在进行
     * 
     * @return
     */
    public boolean isDiscovering() {
        return this.mBluetoothAdapter.isDiscovering();
    }

    /**
     * 是否处于繁忙状态，只有蓝牙需要改变状态才为繁忙
     * 
     * @return
     */
    public boolean isBusy() {
        // 获取蓝牙当前状态
        int state = this.mBluetoothAdapter.getState();
        // 如果正在开启或关闭，即为忙碌
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_TURNING_ON) {
            // Only the two transitional states count as busy. STATE_ON and STATE_OFF are stable.
            return true;
        }
        return false;
    }

    /**
     * 打开（默认）
     * 
     * @return
     */
    public boolean openBluetooth(OnOpenBluetoothListener listener) {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 注册一个广播接收器，用来获知蓝牙开启的状态
        BroadcastReceiver stateChangeReceiver = new OpenBluetoothReceiver(listener, this.mBluetoothAdapter);
        // The receiver is registered before enable() so the turning-on and on broadcasts are not
        // missed. It stays registered until the adapter reports STATE_OFF.
        mActivity.registerReceiver(stateChangeReceiver, stateChangeFilter);
        // 开启蓝牙
        return this.mBluetoothAdapter.enable();
    }

    /**
     * 打开（默认）
     * 
     * @return
     */
    public boolean openBluetooth() {
        // A null listener is handled by OpenBluetoothReceiver, which skips the callbacks but still
        // unregisters on STATE_OFF.
        return openBluetooth(null);
    }

    /**
     * 关闭
     */
    public void closeBluetooth() {
        this.mBluetoothAdapter.disable();
    }

    /**
     * 开放
     * <ul>
     * <li>duration: 开放的时间限制</li>
     * </ul>
     */
    public void discoverable(int duration) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
        // The system asks the user, and the outcome arrives in the Activity's onActivityResult
        // under request code 1000.
        mActivity.startActivityForResult(intent, BLUETOOTH_RES_CODE);
    }

    /**
     * 查找设备（注册广播接收器）
     * 
     * @param searchListener 查找设备监听器对象
     * @param autoOpen 是否自动打开
     */
    public void searchDevice(final OnSearchDeviceListener searchListener, boolean autoOpen) {
        // There are three cases. Disabled without autoOpen throws at once; disabled with autoOpen
        // opens first and searches from the OnOpened callback; enabled searches directly.
        if (!isEnabled() && !autoOpen) {
            throw new RuntimeException("BluetoothTools:Bluetooth device is unavailable!");
        }
        if (!isEnabled()) {
            boolean isOpen = openBluetooth(new OnOpenBluetoothListener() {
                @Override
                public void OnOpened(BluetoothAdapter mBluetoothAdapter) {
                    search(searchListener);
                }
            });
            // A false from enable() means opening never started, so no OnOpened will come and the
            // search is abandoned with an exception.
            if (!isOpen) {
                throw new RuntimeException("BluetoothTools:Bluetooth device open failed!");
            }
        }
        else {
            search(searchListener);
        }
    }

    /**
     * 查询设备
     * @param searchListener 查询设备监听器
     */
    private boolean search(OnSearchDeviceListener searchListener) {
        IntentFilter discoverDevicesFilter = new IntentFilter();
        discoverDevicesFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoverDevicesFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // 发现设备的广播接收
        BroadcastReceiver discoverDevicesReceiver = new ScanBluetoothReceiver(this, searchListener);
        // 注册发现设备广播接收
        mActivity.registerReceiver(discoverDevicesReceiver, discoverDevicesFilter);
        // 开启设备查找
        boolean isSuccess = this.mBluetoothAdapter.startDiscovery();
        // When discovery cannot start, no finished broadcast will arrive. So the receiver is
        // removed here and onFinished is still called, giving the listener the same end signal as
        // a normal scan.
        if (!isSuccess) {
            mActivity.unregisterReceiver(discoverDevicesReceiver);
            searchListener.onFinished();
        }
        return isSuccess;
    }

    /**
     * 取消设备查找
     */
    public void cancelDiscovery() {
        this.mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * 检查该蓝牙设备是否配对
     * 
     * @param device
     * @return
     */
    public boolean isPaired(BluetoothDevice device) {
        // Only BOND_BONDED counts, so a device that is still bonding is reported as not paired.
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * 获取配对的蓝牙设备
     * 
     * @return
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return this.mBluetoothAdapter.getBondedDevices();
    }

    /**
     * 请求配对
     * 
     * @param device - 远程蓝牙对象
     * @param listener - 配对监听器
     * @return boolean - true, 如果已经配对； false 加入配对
     * @throws Exception
     */
    public boolean doPair(BluetoothDevice device, OnBondStateChangedListener listener) throws Exception {
        // 检查是否已经配对
        if (isPaired(device)) {
            // When the device is already bonded, no receiver is registered and true tells the
            // caller there is nothing to wait for.
            return true;
        }

        // From here bonding is driven by broadcasts. When a pairing request arrives, the receiver
        // asks the listener and, if accepted, sets the PIN and calls createBond. The false result
        // tells the caller to wait for onBonded.
        BroadcastReceiver bondReceiver = new BondBluetoothReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        mActivity.registerReceiver(bondReceiver, filter);
        return false;
    }

    /**
     * 中断配对
     * 
     * @param device - 远程蓝牙对象
     * @return boolean - true, 断开配对成功； false 断开配对失败
     * @throws Exception
     */
    public boolean cancelBondProcess(BluetoothDevice device) throws Exception {
        // cancelBondProcess is called by reflection. A missing method, or a null return that fails
        // on unboxing, surfaces as an exception to the caller.
        Method method = device.getClass().getMethod("cancelBondProcess");
        return (Boolean) method.invoke(device);
    }

    /**
     * 配对成功后发送文件（自动创建Socket连接）
     * 
     * @param file - 发送的文件对象封装
     * @param device - 远程蓝牙对象
     * @param bondListener - 配对状态改变监听器
     * @throws Exception
     */
    public void sendFileByAutoPair(final File file, final BluetoothDevice device, final OnBondStateChangedListener bondListener) throws Exception {
        // Wraps the caller's listener so that each callback is forwarded first, and the file is
        // sent only when the bonded device has the target's address.
        OnBondStateChangedListener listener = new OnBondStateChangedListener() {
            @Override
            public boolean onBonded(BluetoothDevice bondedDevice) throws Exception {
                bondListener.onBonded(bondedDevice);
                // 如果配对成功则传递文件
                if (bondedDevice.getAddress().equals(device.getAddress())) {
                    sendFile(file, bondedDevice);
                    // True makes the receiver unregister. Bonded events for other devices return
                    // false and keep it listening.
                    return true;
                }
                return false;
            }

            @Override
            public void onBonding(BluetoothDevice bondedDevice) throws Exception {
                bondListener.onBonding(bondedDevice);
            }

            @Override
            public boolean onPairingRequest(BluetoothDevice bondedDevice) throws Exception {
                return bondListener.onPairingRequest(bondedDevice);
            }
        };
        BroadcastReceiver bondReceiver = new BondBluetoothReceiver(listener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        mActivity.registerReceiver(bondReceiver, filter);
        // An already bonded target gets the file right away. Otherwise a socket connection attempt
        // is made in the background while the registered receiver waits for pairing broadcasts.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            sendFile(file, device);
        }
        else {
            initSocketByThread(device);
        }
    }

    /**
     * 初始化一个蓝牙Socket连接对象
     *  <ul>
     * <li> 初始化过程会阻塞，需要放入子线程里
     * </ul>
     * @param device - 远程蓝牙对象
     * @throws Exception
     */
    private void initSocket(BluetoothDevice device) throws Exception {
        // createRfcommSocket(int) is reached by reflection and asked for channel 1. The result
        // replaces any socket stored earlier.
        Method m = device.getClass().getMethod("createRfcommSocket", int.class);
        this.socket = (BluetoothSocket) m.invoke(device, 1);
    }

    /**
     * 通过handler子线程方式初始化Socket
     * @param device
     */
    private void initSocketByThread(final BluetoothDevice device) {
        // Connecting blocks, so it runs on the handler thread, where posted tasks run one at a
        // time in order.
        socketHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initSocket(device);
                    BluetoothTool.this.socket.connect();
                }
                catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                finally {
                    try {
                        // The socket is closed whether connect succeeded or threw. The null check
                        // covers initSocket failing before any socket was stored.
                        if (BluetoothTool.this.socket != null) {
                            BluetoothTool.this.socket.close();
                        }
                    }
                    catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * 传递文件（第一种方式）
     * 
     * @param file - 发送的文件对象封装
     * @param device - 远程蓝牙对象
     * @throws Exception
     */
    public void sendFile(File file, BluetoothDevice device) throws Exception {
        if (file.exists()) {
            // The inserted row asks the Bluetooth OPP provider to send the file URI to the device
            // address. Direction 0 and the current time in milliseconds are the other fields
            // written.
            Uri uri = Uri.fromFile(file);
            String path = uri.toString();
            ContentValues values = new ContentValues();
            values.put("uri", path);
            values.put("destination", device.getAddress());
            values.put("direction", 0);
            values.put("timestamp", System.currentTimeMillis());
            mActivity.getContentResolver().insert(Uri.parse("content://com.android.bluetooth.opp/btopp"), values);
        }
        else {
            // A missing file is reported through IpuMobileUtility.error, and nothing is inserted.
            IpuMobileUtility.error("The file " + file.getName() + " does not exist.");
        }
    }

    /**
     * 传递文件(第二种方式)
     * 
     * @param file - 发送文件对象封装（照片）
     * @throws Exception
     */
    public void sendFile(File file) throws Exception {
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            // No device address is passed with this intent. The explicit OPP launcher activity
            // receives the file as a JPEG image stream.
            Intent intent = new Intent(Intent.ACTION_SEND);
            // 设置传递文件类型
            intent.setType("image/jpeg");
            intent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            mActivity.startActivity(intent);
        }
        else {
            IpuMobileUtility.error("The file " + file.getName() + " does not exist.");
        }
    }
}
