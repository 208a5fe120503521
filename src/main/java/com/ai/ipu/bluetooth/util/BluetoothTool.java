/*
 * Wraps the default Bluetooth adapter for one activity: switching it on and off, discovery,
 * pairing and sending files. Asynchronous results arrive through broadcast receivers, which each
 * operation registers on the activity and which forward to the caller's listener. searchDevice can
 * chain opening the adapter with starting discovery. For an unbonded device, sendFileByAutoPair
 * registers a bond receiver and tries an RFCOMM connection on a background HandlerThread. The file
 * is sent from that receiver once the device reports bonded.
 */
package com.ai.ipu.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.FileProvider;

import com.ai.ipu.bluetooth.listener.OnBondStateChangedListener;
import com.ai.ipu.bluetooth.listener.OnConnectStateChangedListener;
import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.bluetooth.receiver.BondBluetoothReceiver;
import com.ai.ipu.bluetooth.receiver.ConnectBluetoothReceiver;
import com.ai.ipu.bluetooth.receiver.OpenBluetoothReceiver;
import com.ai.ipu.bluetooth.receiver.ScanBluetoothReceiver;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * 蓝牙工具类
 * 
 */
public class BluetoothTool {

	private static final String TAG = "BluetoothTool";
	private Activity mActivity;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothSocket socket;
	/**
	 * Replaced in the constructor by a handler on a background looper, so socket work never runs
	 * on the caller's thread.
	 */
	private Handler socketHandler = new Handler();

	public BluetoothTool(Activity activity) {
		// The thread must be started before getLooper, which otherwise has no looper to return.
		final HandlerThread thread = new HandlerThread("other_thread");
		thread.start(); // new一个线程
		socketHandler = new Handler(thread.getLooper());
		mActivity = activity;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Fails fast on hardware with no Bluetooth adapter, so every other method can use
		// mBluetoothAdapter without a null check.
		if (mBluetoothAdapter == null) {
			throw new RuntimeException("bluetooth is unavailable ");
		}
	}

	/**
	 * @Description: 是否打开
	 * @return
	 * @return boolean
	 */
	public boolean isEnabled() {
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * @Description: 是否在搜索中
	 * @return
	 * @return boolean
	 */
	public boolean isDiscovering() {
		return mBluetoothAdapter.isDiscovering();
	}

	/**
	 * <p>
	 * 功能：蓝牙是否正忙<br>
	 * </p>
	 * 
	 * @return
	 */
	public boolean isBusy() {
		int state = mBluetoothAdapter.getState();
		// Only transitional states count as busy; a plain STATE_ON or STATE_OFF returns false.
		return (state == BluetoothAdapter.STATE_TURNING_ON
				|| state == BluetoothAdapter.STATE_TURNING_OFF);
	}

	/**
	 * @Description: 打开蓝牙设备
	 * @param openLinstener
	 * @return
	 * @return boolean
	 */
	public boolean openBluetooth(OnOpenBluetoothListener openLinstener) {

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		OpenBluetoothReceiver mReceiver = new OpenBluetoothReceiver(openLinstener,
				mBluetoothAdapter);
		// The receiver is registered before enable() so the ACTION_STATE_CHANGED broadcast
		// produced by enabling cannot be missed.
		mActivity.registerReceiver(mReceiver, filter);
		// enable() only starts the switch-on; true means it began, and the listener hears when it
		// completes.
		return mBluetoothAdapter.enable();
	}

	public boolean openBluetooth() {
		return openBluetooth(null);
	}

	/**
	 * @Description: 关闭蓝牙
	 * @return void
	 */
	public void closeBluetooth() {
		mBluetoothAdapter.disable();
	}

	/**
	 * @Description: 请求设置本机蓝牙可被发现
	 * @param seconds
	 */
	public void discoverable(int seconds) {
		// The system shows its own prompt for this, and the user decides whether the device
		// becomes visible for the given number of seconds.
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(
				BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
		mActivity.startActivity(discoverableIntent);
	}

	/**
	 * @param searchListener
	 * @param autoOpen
	 *            if open bluetooth auto
	 * @Description: 优雅的获得蓝牙设备
	 * @return
	 */
	public void searchDevice(final OnSearchDeviceListener searchListener,
	        final boolean autoOpen) {

		// Three cases: disabled without autoOpen throws; disabled with autoOpen opens the adapter
		// and searches from the open callback; enabled searches at once.
		if (!this.isEnabled() && !autoOpen) {
			throw new RuntimeException("BluetoothTools:"
					+ "Bluetooth device is unavailable!");
		} else if (!this.isEnabled()) {
			boolean isEnable = false;
			isEnable = openBluetooth(new OnOpenBluetoothListener() {
				@Override
				public void OnOpened(BluetoothAdapter adapter) {
					// Runs only after the adapter reports it is on, because discovery cannot start
					// while it is off.
					search(searchListener);
				}
			});
			// Covers the case where enable() refused to start; a later failure to switch on is not
			// caught here.
			if (!isEnable) {
				throw new RuntimeException("BluetoothTools:"
						+ "Bluetooth device open failed!");
			}

		} else {
			search(searchListener);
		}

	}

	/**
	 * 搜索设备.
	 *
	 * @param searchListener the search listener
	 * @return true, if successful
	 */
	private boolean search(final OnSearchDeviceListener searchListener) {
		boolean isSuccess = false;

		// All three actions go to one receiver, so the listener gets started, found and finished
		// events from a single registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		ScanBluetoothReceiver mReceiver = new ScanBluetoothReceiver(this,
				searchListener);
		// Registered before startDiscovery so the started broadcast is not lost.
		mActivity.registerReceiver(mReceiver, filter);
		isSuccess = mBluetoothAdapter.startDiscovery();
		// When discovery cannot start, no broadcasts will come, so the receiver is removed and
		// onFinished is called here to end the listener's cycle. searchDevice ignores this return
		// value.
		if (!isSuccess) {
			mActivity.unregisterReceiver(mReceiver);
			searchListener.onFinished();
		}

		return isSuccess;
	}

	/**
	 * @Description:取消搜索
	 */
	public void cancelDiscovery() {
		mBluetoothAdapter.cancelDiscovery();
	}

	/**
	 * @Description:是否配对
	 * @param device
	 * @return
	 * @return boolean
	 */
	public boolean isPaired(BluetoothDevice device) {
		return (device.getBondState() == BluetoothDevice.BOND_BONDED);
	}

	/**
	 * @Description:获取配对过的设备
	 * @return
	 * @return Set<BluetoothDevice>
	 */
	public Set<BluetoothDevice> getBondedDevices() {
		return mBluetoothAdapter.getBondedDevices();
	}

	/**
	 * 配对设备.
	 *
	 * @param device the device
	 * @param listener the listener
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	public boolean doPair(BluetoothDevice device,
			OnBondStateChangedListener listener) throws Exception {
		// An already bonded device returns true at once and registers no receiver.
		if (isPaired(device))
			return true;

		// Bond and pairing-request broadcasts for any device are routed to the listener through
		// this receiver.
		BondBluetoothReceiver receiver = new BondBluetoothReceiver(listener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        this.mActivity.registerReceiver(receiver, filter);

		boolean result = false;

        return result;
	}

	/**
	 * 调用隐藏方法{@link BluetoothDevice#cancelBondProcess()}.
	 *
	 * @param device the device
	 * @return true, if successful
	 * @throws Exception the exception
	 */
	public boolean cancelBondProcess(BluetoothDevice device) throws Exception {
		// getMethod throws NoSuchMethodException when the platform class lacks this hidden method,
		// and the exception propagates to the caller.
		Method method = device.getClass().getMethod("cancelBondProcess");
		return (Boolean) method.invoke(device);
	}

	/**
	 * 使用自动配对发送文件.
	 *
	 * @param file the file
	 * @param device the device
	 * @param bondListener the bond listener
	 * @throws Exception the exception
	 */
	public void sendFileByAutoPair(final File file,
			final BluetoothDevice device,
			final OnBondStateChangedListener bondListener) throws Exception {
		final BondBluetoothReceiver receiver = new BondBluetoothReceiver(
				new OnBondStateChangedListener() {

					// Pairing requests and bonding progress are passed straight through to the
					// caller's listener.
					@Override
					public boolean onPairingRequest(BluetoothDevice device) throws Exception {
						return bondListener.onPairingRequest(device);
					}

					@Override
					public void onBonding(BluetoothDevice device) throws Exception {
						bondListener.onBonding(device);
					}

					@Override
					public boolean onBonded(BluetoothDevice bondedDevice) throws Exception {
						// The caller hears of every bond completion, before the address check
						// limits the send to the target device.
						bondListener.onBonded(bondedDevice);
						// The receiver gets bond broadcasts for every device, so only a match on
						// the target's address sends the file.
						if(bondedDevice.getAddress().equals(device.getAddress())){
							sendFile(file, bondedDevice);
							return true;
						}
						return false;
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		this.mActivity.registerReceiver(receiver, filter);
		// An already bonded device is sent to at once; otherwise the connection attempt below is
		// expected to lead to a bond broadcast, which triggers the send.
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			sendFile(file, device);
		} else {
			this.initSocketByThread(device);
		}
	}

	private void initSocket(BluetoothDevice device) throws Exception {
		// createRfcommSocket(int) is a hidden method reached by reflection, here called with the
		// fixed RFCOMM channel 1.
		Method socketMethod = device.getClass().getMethod("createRfcommSocket",
				new Class[] { int.class });
		// Stored in the shared field that initSocketByThread then connects and closes.
		socket = (BluetoothSocket) socketMethod.invoke(device, 1);
	}

	/**
	 * 初始化Socket.
	 *
	 * @param device the device
	 */
	private void initSocketByThread(final BluetoothDevice device) {

		// Runs on the HandlerThread's looper because socket.connect() blocks until it succeeds or
		// fails.
		socketHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					initSocket(device);
					socket.connect();
				} catch (Exception e) {
					IpuMobileLog.e(TAG, e.getMessage());
				} finally {
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (Exception e) {
						IpuMobileLog.e(TAG, e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 发送文件.
	 *
	 * @param file the file
	 * @param device the device
	 * @throws Exception the exception
	 */
	public void sendFile(File file, BluetoothDevice device) throws Exception {

		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			ContentValues values = new ContentValues();
			values.put("uri", uri.toString());
			values.put("destination", device.getAddress());
			// The row holds the file URI, the target address, a direction of 0 and the current
			// time; the system Bluetooth share provider at this URI performs the transfer.
			values.put("direction", 0);
			values.put("timestamp", System.currentTimeMillis());
            this.mActivity
					.getContentResolver()
					.insert(Uri.parse("content://com.android.bluetooth.opp/btopp"),
							values);

		} else {
			// A missing file is reported through IpuMobileUtility.error and nothing is inserted.
			IpuMobileUtility
			        .error("The file " + file.getName() + " does not exist.");
		}
	}

	/**
	 * 使用选择窗口发送文件.
	 *
	 * @param file the file
	 * @throws Exception the exception
	 */
	public void sendFile(File file) throws Exception {
		if (file.exists()) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			// Targets the system Bluetooth share activity explicitly, so the send goes over
			// Bluetooth rather than any app that accepts ACTION_SEND.
			intent.setComponent(new ComponentName("com.android.bluetooth","com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
			if (AppInfoUtil.getOsVersionNumber() >= 24) {
				uri = FileProvider.getUriForFile(mActivity, AppInfoUtil.getPackageName() + ".externalFileProvider", file);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			// Makes the share activity start as its own task rather than join the caller's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(Intent.createChooser(intent, "分享文件"));
		} else {
			IpuMobileUtility.error("The file " + file.getName() + " does not exist.");
		}
	}

	/**
	 * 检测连接状态改变.
	 *
	 * @param connectListener the connect listener
	 */
	public void detectConnect(final OnConnectStateChangedListener connectListener) {
		// Reports adapter connection-state changes and ACL connect and disconnect events to the
		// listener; the receiver stays registered on the activity.
		ConnectBluetoothReceiver receiver = new ConnectBluetoothReceiver(connectListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		this.mActivity.registerReceiver(receiver, filter);
	}
}
