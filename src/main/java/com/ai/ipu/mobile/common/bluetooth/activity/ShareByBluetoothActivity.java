/*
 * Lets the user search for nearby Bluetooth devices and send the app's current APK to the one they
 * pick. The constructor starts a background HandlerThread and creates the BluetoothTool,
 * remembering whether Bluetooth was already on. onCreate wires the buttons and device list,
 * restores found devices across configuration changes and searches automatically while the list is
 * empty. Found devices are appended through a listener and the list is refreshed on the UI thread.
 * Result codes 991 and 992 report whether a search started, and 981 and 982 report whether a send
 * succeeded. onDestroy turns Bluetooth off only if it was off at start, then stops the thread.
 */
package com.ai.ipu.mobile.common.bluetooth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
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

import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.extend.R;
import com.ai.ipu.mobile.ui.HintUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙分享程序
 */
public class ShareByBluetoothActivity extends Activity
{
	private static final String TAG = "ShareByBluetoothActivity";
	
	/**
	 * Null when construction failed and again after onDestroy; the background search code copies
	 * it into a local before each use for this reason.
	 */
	private BluetoothTool tool;
	
	private Button searchBtn;
	
	private Button exitBtn;
	
	private ListView deviceListView;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * The same list object is handed to the adapter, so adding to it and then notifying the
	 * adapter is enough to refresh the view.
	 */
	private List<BluetoothDevice> deviceList;
	
	/**
	 * Runs on its own thread, so waiting for a busy tool does not block the UI.
	 */
	private Handler bluetoothHandler = null;

	/**
	 * Whether Bluetooth was already enabled at construction; onDestroy uses it to switch Bluetooth
	 * off only when this activity found it off.
	 */
	private boolean initState = false;

	public ShareByBluetoothActivity()
	{
		HandlerThread _handlerThread = new HandlerThread("bluetoothHandler");
		// The thread must be started before getLooper, which returns null for a thread that has
		// not been started.
		_handlerThread.start();
		bluetoothHandler = new Handler(_handlerThread .getLooper());
		try
		{
			tool = new BluetoothTool(this);
		}catch(Exception _e)
		{
			// The activity is not attached yet: onCreate reports the failure and finishes.
			Log.w(TAG,_e.getMessage(),_e);
			return;
		}
		this.initState = this.tool.isEnabled();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null tool means the constructor failed to create it.
		if (tool == null)
		{
			Toast.makeText(getApplicationContext(),"蓝牙初始化出错!",Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		setContentView(R.layout.share_apk_activity);
		searchBtn = (Button) this.findViewById(R.id.search);
		exitBtn = (Button) this.findViewById(R.id.exit);
		
		searchBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clearing and refreshing first empties the visible list, so it then shows only
				// devices found by this search.
				deviceList.clear();
				updateDeviceList();
				findDevices();
			}
			
		});
		
			exitBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					ShareByBluetoothActivity.this.finish();
				}
				
			});
		
		// On a fresh launch the list is created empty. After a configuration change the list
		// returned by onRetainNonConfigurationInstance is reused, so devices already found are
		// kept.
		if (deviceList == null)
		{
			if (this.getLastNonConfigurationInstance() == null)
			{
				deviceList = new ArrayList<BluetoothDevice>();
			}else
			{
				deviceList = (List<BluetoothDevice>) this.getLastNonConfigurationInstance();
			}
		}
		this.deviceListView = (ListView) this.findViewById(R.id.deviceListView);
		this.deviceListView.setAdapter(new DeviceListAdapter(this, deviceList, R.layout.share_apk_device_list_item));
		deviceListView.setOnItemClickListener(deviceListViewItemClickListener);
		
		if (deviceList.size() == 0)
		{
			Toast
					.makeText(getApplicationContext(), this.getResources().getString(R.string.sa_tip), Toast.LENGTH_LONG)
					.show();
			// The autosearch extra defaults to true, so a search starts unless the caller passes
			// false.
			if (this.getIntent().getBooleanExtra("autosearch", true))
			{
				if (deviceList.size() == 0)
				{
					findDevices();
				}
			}
		}
	}
	
	AdapterView.OnItemClickListener deviceListViewItemClickListener = new AdapterView.OnItemClickListener()
													{
														public void onItemClick(AdapterView<?> parent, View view,
																int position, long id)
														{
															// The item is a BluetoothDevice because the
															// adapter's getItem returns the list element.
															final BluetoothDevice device = (BluetoothDevice) parent
																	.getItemAtPosition(position);
															AlertDialog.Builder ad = ShareByBluetoothActivity.this
																	.initAlertDialog(ShareByBluetoothActivity.this
																			.getResources().getString(
																					R.string.sa_confirm_share),
																			new DialogInterface.OnClickListener()
																			{
																				public void onClick(
																						DialogInterface dialog,
																						int which)
																				{
																					try
																					{
																						tool.sendFile(ApkUtil
																								.getCurrApk(), device);
																						// 981 marks a send without an exception and 982 one
																						// that threw; either becomes the activity result
																						// when it finishes.
																						ShareByBluetoothActivity.this.setResult(981);
																					} catch (Exception e)
																					{
																						ShareByBluetoothActivity.this.setResult(982);
																						HintUtil
																								.alert(
																										ShareByBluetoothActivity.this,
																										"文件分享异常:" + e.getMessage());
																						Log.w(TAG,e.getMessage(),e);
																					}
																				}
																			});
															ad.show();
														}
													};
	
	/**
	 * 发现新设备
	 * 
	 */
	private void findDevices()
	{
		try
		{
			// The same progress dialog stays up until the listener's onFinished or the catch block
			// below dismisses it.
			this.initDialog(this.getResources().getString(R.string.sa_searching)).show();
			
			if (tool.isBusy())
			{
				bluetoothHandler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							BluetoothTool busyTool;
							// The field is read again on each pass, so once onDestroy nulls the
							// tool the loop ends and no search is started. While the tool exists
							// and is busy it is polled every 500 ms.
							while ((busyTool = tool) != null && busyTool.isBusy())
							{
								Thread.sleep(500);
							}
						} catch (InterruptedException e)
						{
							
						}
						// Also reached when the sleep is interrupted, so the search still starts
						// if the tool still exists.
						BluetoothTool searchTool = tool;
						if (searchTool != null)
						{
							searchTool.searchDevice(searchDeviceListener,true);
						}
					}
				});
			}else
			{
				tool.searchDevice(searchDeviceListener,true);
			}
			// Set as soon as a search is requested, including the deferred case, which may not
			// have started yet.
			this.setResult(991);
		} catch (Exception e)
		{
			this.closeDialog();
			this.setResult(992);
			HintUtil.alert(this, "搜索蓝牙设备异常:" + e.getMessage());
			Log.w(TAG,e.getMessage(),e);
		}
	}
	
	OnSearchDeviceListener searchDeviceListener = new OnSearchDeviceListener()
	{
		
		public boolean onFound(BluetoothDevice device)
		{
			// Devices already in the list are not added again, so repeated discovery events do not
			// create duplicate rows.
			if (!deviceList.contains(device))
			{
				deviceList.add(device);
				updateDeviceList();
			}
			return false;
		}
		
		public void onFinished()
		{
			ShareByBluetoothActivity.this.closeDialog();
		}
	};
	
	/**
	 * 刷新列表
	 * 
	 */
	private void updateDeviceList()
	{
		// The adapter change is posted to the UI thread, so this is also safe to call from
		// callbacks on other threads.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				((BaseAdapter) deviceListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}
	
	private ProgressDialog initDialog(String info)
	{
		// A single ProgressDialog is reused, and each call only replaces its message.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
		}
		
		// 设置ProgressDialog 提示信息
		mProgressDialog.setMessage(info);
		return mProgressDialog;
	}
	
	private void closeDialog()
	{
		// Does nothing if no dialog was ever created.
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
		}
	}
	
	private AlertDialog.Builder initAlertDialog(String info, DialogInterface.OnClickListener callbackFunc)
	{
		// The negative button has no listener, so "否" only closes the dialog.
		return new AlertDialog.Builder(this).setTitle("确认").setMessage(info)
				.setPositiveButton("是", callbackFunc).setNegativeButton("否", null);
	}
	
	/**
	 * Reads the list passed in, the same object the activity fills, so changes appear after
	 * notifyDataSetChanged.
	 */
	public static class DeviceListAdapter extends BaseAdapter
	{
		private Activity mActivity;
		
		private int mLayoutId;
		
		private List<BluetoothDevice> mDeviceList;
		
		public DeviceListAdapter(Activity activity, List<BluetoothDevice> deviceList, int layoutId)
		{
			mDeviceList = deviceList;
			mActivity = activity;
			mLayoutId = layoutId;
		}
		
		public int getCount()
		{
			return mDeviceList.size();
		}
		
		public Object getItem(int position)
		{
			return mDeviceList.get(position);
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BluetoothDevice device = mDeviceList.get(position);
			if (null == convertView)
			{
				// A layout is inflated only when there is no recycled row to reuse.
				convertView = LayoutInflater.from(mActivity).inflate(mLayoutId, null);
			}
			TextView deviceTextView = (TextView) convertView.findViewById(R.id.deviceNameTV);
			TextView addrTextView = (TextView) convertView.findViewById(R.id.macAddressTV);
			deviceTextView.setText(device.getName());
			addrTextView.setText(device.getAddress());
			return convertView;
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first press of Back finishes the activity; repeated key events from holding the key
		// are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Bluetooth is turned off only when it is on now but was off when this activity was built.
		if (tool != null && tool.isEnabled() && !this.initState)
		{
			tool.closeBluetooth();
		}
		closeDialog();
		// Nulling the tool ends any background wait loop without starting a search.
		tool = null;
		// Quitting the looper stops the background thread started in the constructor.
		bluetoothHandler.getLooper().quit();
		bluetoothHandler = null;
	}
	
	@Deprecated
	public Object onRetainNonConfigurationInstance()
	{
		// The returned list is what onCreate reads back through getLastNonConfigurationInstance in
		// the new instance.
		return deviceList;
	}
}
