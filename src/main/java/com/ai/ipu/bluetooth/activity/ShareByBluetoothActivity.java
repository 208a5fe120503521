/*
 * Searches for nearby Bluetooth devices, lists them, and after the user confirms, sends the file
 * from ApkUtil.getCurrApk() to the chosen device. The constructor creates the BluetoothTool and a
 * background HandlerThread. onCreate builds the list and may start a search. Search callbacks add
 * devices to the shared deviceList and refresh the adapter on the UI thread. onDestroy turns
 * Bluetooth off if it was off at start, then stops the thread. The device list is carried across
 * configuration changes, and result codes record search start (991) or failure (992) and send
 * success (981) or failure (982).
 */
package com.ai.ipu.bluetooth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.bluetooth.R;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.util.ArrayList;
import java.util.List;

public class ShareByBluetoothActivity extends Activity {
	private String TAG = "ShareByBluetoothActivity";
	
	/**
	 * One list is shared by the adapter, the search listener and the retained instance, so changes
	 * made here appear on screen after notifyDataSetChanged.
	 */
	private List<BluetoothDevice> deviceList;

	private Button searchBtn;

	private ListView deviceListView;

	private ProgressDialog mProgressDialog;
	
	private Button exitBtn;

	/**
	 * Runs work on the background thread started in the constructor; it is used only to wait out a
	 * busy tool without blocking the UI thread.
	 */
	private Handler bluetoothHandler;
	
	private BluetoothTool tool;
	
	private boolean initState;  //蓝牙初始化时的开关状态
	
	/**
	 * The handler thread is started before BluetoothTool is built, so onDestroy can quit its
	 * looper even when construction fails. In that case tool stays null and initState stays false.
	 */
	public ShareByBluetoothActivity() {
		HandlerThread bluetoothThread = new HandlerThread("bluetoothHandler");
		bluetoothThread.start();
		bluetoothHandler = new Handler(bluetoothThread.getLooper());
		try {
			tool = new BluetoothTool(this);
		} catch (Exception e) {
			// The activity is not attached yet: onCreate reports the failure and finishes.
			IpuMobileLog.e(TAG, e.getMessage());
			return;
		}
		initState = tool.isEnabled();
	}
	
	/**
	 * onFound can run from the handler thread when the search was deferred, which is why the
	 * refresh goes through updateDeviceList. contains() skips a device that is already listed.
	 */
	OnSearchDeviceListener searchDeviceListener = new OnSearchDeviceListener() {
		@Override
		public boolean onFound(BluetoothDevice device) {
			if (!deviceList.contains(device)) {
				deviceList.add(device);
				updateDeviceList();
			}
			return false;
		}

		@Override
		public void onFinished() {
			closeDialog();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tool is null only when construction failed, so the activity stops here before inflating
		// its layout.
		if (tool == null) {
			Toast.makeText(getApplicationContext(), "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.share_apk_activity);

		searchBtn = (Button) findViewById(R.id.search);
		exitBtn = (Button) findViewById(R.id.exit);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each manual search starts from an empty list.
				deviceList.clear();
				findDevices();
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareByBluetoothActivity.this.finish();
			}
		});

		// After a configuration change, the previous instance's list comes back here, so devices
		// already found are kept.
		if (deviceList == null) {
			if (getLastNonConfigurationInstance() == null) {
				deviceList = new ArrayList<BluetoothDevice>();
			} else {
				deviceList = (List<BluetoothDevice>)getLastNonConfigurationInstance();
			}
		}

		deviceListView = (ListView) findViewById(R.id.deviceListView);
		deviceListView.setAdapter(new DeviceListAdapter(this, deviceList,
				R.layout.share_apk_device_list_item));
		deviceListView.setOnItemClickListener(deviceListViewItemClickListener);

		if (deviceList.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.sa_tip),
					Toast.LENGTH_LONG).show();
			// The search starts automatically unless the caller passes autosearch=false; the extra
			// defaults to true.
			boolean autoSearch = getIntent().getBooleanExtra("autosearch", true);
			if(autoSearch && deviceList.size() == 0){
				findDevices();
			}
		}
	}

	/**
	 * Shows the progress dialog and then starts a search. If the tool is busy, the start is
	 * deferred to the background handler, which polls every 500 ms. Each pass re-reads tool
	 * because onDestroy sets it to null, and that ends the loop and skips the search.
	 */
	private void findDevices() {
		try {
			initDialog(getResources().getString(R.string.sa_searching)).show();
			if (tool.isBusy()) {
				bluetoothHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							BluetoothTool busyTool;
							while ((busyTool = tool) != null && busyTool.isBusy()) {
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
						}
						BluetoothTool searchTool = tool;
						if (searchTool != null) {
							searchTool.searchDevice(searchDeviceListener, true);
						}
					}
				});
			} else {
				tool.searchDevice(searchDeviceListener, true);
			}
			setResult(991);
		} catch (Exception e) {
			closeDialog();
			setResult(992);
			HintUtil.alert(this, "搜索蓝牙设备异常:" + e.getMessage());
			IpuMobileLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Can be called from a non-UI thread, so the adapter is notified through runOnUiThread.
	 */
	private void updateDeviceList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseAdapter) deviceListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only the positive confirmation button sends the file. The result code then records success
	 * (981) or failure (982).
	 */
	AdapterView.OnItemClickListener deviceListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final BluetoothDevice device = (BluetoothDevice) parent
					.getItemAtPosition(position);
			initAlertDialog(getResources().getString(R.string.sa_confirm_share), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								tool.sendFile(ApkUtil.getCurrApk(), device);
								setResult(981);
							} catch (Exception e) {
								setResult(982);
								HintUtil.alert(ShareByBluetoothActivity.this, "文件分享异常:" + e.getMessage());
								IpuMobileLog.e(TAG, e.getMessage());
							}
					}
				}).show();
		}
	};
	
	/**
	 * Uses the caller's list directly, so changes to it show after notifyDataSetChanged, and each
	 * item id is its position.
	 */
	public static class DeviceListAdapter extends BaseAdapter {
		private List<BluetoothDevice> mDeviceList;
		private Activity mActivity;
		private int mLayoutId;

		public DeviceListAdapter(Activity activity,
				List<BluetoothDevice> deviceList, int layoutId) {
			mDeviceList = deviceList;
			mActivity = activity;
			mLayoutId = layoutId;
		}

		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice device = mDeviceList.get(position);

			View view = convertView;
			// Inflates a row only when no recycled view is supplied; a recycled row is simply
			// refilled below.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mActivity);
				view = inflater.inflate(mLayoutId, null);
			}

			TextView tvDeviceName = (TextView) view.findViewById(R.id.deviceNameTV);
			TextView tvDeviceAddr = (TextView) view.findViewById(R.id.macAddressTV);

			tvDeviceName.setText(device.getName());
			tvDeviceAddr.setText(device.getAddress());
			return view;
		}
	}
	
	/**
	 * Reuses a single ProgressDialog for the activity and only changes its message, so closeDialog
	 * always dismisses that same instance.
	 */
	private ProgressDialog initDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(message);
		return mProgressDialog;
	}

	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog.Builder initAlertDialog(String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this)
				.setTitle("确认").setMessage(message)
				.setPositiveButton("是", listener)
				.setNegativeButton("否", null);
		return ad;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first Back press and ignores auto-repeat events; the super call
		// still runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bluetooth is turned off only if it was off when the activity was built and is on now,
		// which restores the earlier state.
		if (tool != null && tool.isEnabled() && !initState) {
			tool.closeBluetooth();	
		}
		closeDialog();
		// tool is nulled before the looper quits, so a busy-wait already running on the handler
		// thread exits without searching.
		tool = null;
		bluetoothHandler.getLooper().quit();
		bluetoothHandler = null;
	}
	
	/**
	 * Passes deviceList to the next instance, which reads it in onCreate through
	 * getLastNonConfigurationInstance.
	 */
	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		return deviceList;
	}
}
