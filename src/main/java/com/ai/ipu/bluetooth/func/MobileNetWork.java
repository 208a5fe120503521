/*
 * Exposes Bluetooth actions to the plugin framework: sending the running app's package file to
 * another phone, and letting the user pick a device whose name and address go back through
 * callback. Sharing first checks that an adapter exists. Below Jelly Bean it then hands off to
 * ShareByBluetoothActivity; otherwise BluetoothTool sends the file, turning Bluetooth on first and
 * sending once its listener reports the radio is on. Device selection is a two-step activity flow:
 * an optional system enable prompt, then DeviceListActivity, both routed back through
 * onActivityResult by request code. The handler used there is created only in btDeviceList, which
 * is also the only place the enable prompt is started.
 */
package com.ai.ipu.bluetooth.func;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.bluetooth.activity.DeviceListActivity;
import com.ai.ipu.bluetooth.activity.ShareByBluetoothActivity;
import com.ai.ipu.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.bluetooth.listener.OnSearchDeviceListener;
import com.ai.ipu.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileNetWork extends Plugin {
    private String TAG = "MobileNetWork";

    /**
     * Set by btDeviceList and null until it runs.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code for the system Bluetooth enable prompt; an OK result for it leads on to device
     * selection.
     */
    private final static int REQUEST_SET_SERVER = 2;
    /**
     * Request code for DeviceListActivity, whose result carries the chosen device's name and
     * address.
     */
    private final static int SELECT_IDCARD_CONNECT_DEVICE = 1024;
    /**
     * Created lazily in btDeviceList so that onActivityResult can post the next activity launch
     * through it.
     */
    private Handler handler;

    public MobileNetWork(IIpuMobile ipu) {
        super(ipu);
    }

    /**
     * 分享本app到手机
     */
    public void shareByBluetooth(JSONArray arg) throws Exception {
        // 获取蓝牙对象
        try {
            // Only probes for Bluetooth support; this adapter is not used further, since
            // BluetoothTool does the sending below.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
                return;
            }
		} catch (Exception e) {
		    // Any exception during the probe is treated the same as a missing adapter: same
		    // message, then stop.
		    Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			return;
        }

        // Below Jelly Bean the share is delegated to a dedicated activity; from Jelly Bean on,
        // BluetoothTool sends the file directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intentBluetooth = new Intent(context, ShareByBluetoothActivity.class);
                context.startActivity(intentBluetooth);
            } catch (Exception e) {
                IpuMobileLog.e(TAG, e.getMessage());
                Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
            }
        } else {
            final BluetoothTool bluetoothTools = new BluetoothTool(context);

            if (bluetoothTools.isEnabled()) {
                try {
                    // 获取当前的apk文件
                    File file = ApkUtil.getCurrApk();

					// When no app package file is found, a small placeholder text file is written
					// and sent instead, so the share still has something to send.
					if (file == null) {
						file = createTmpFile();
					}

                    bluetoothTools.sendFile(file);
                } catch (Exception e) {
                    HintUtil.tip(context, "发送失败");
                }
            } else {
                // 打开蓝牙
                bluetoothTools.openBluetooth(new OnOpenBluetoothListener() {
                    // Sending waits until the receiver reports the radio is fully on; the other
                    // three callbacks only show progress tips.
                    public void OnOpened(BluetoothAdapter adapter) {
                        try {
                            HintUtil.tip(context, "蓝牙已启动...");
                            bluetoothTools.sendFile(ApkUtil.getCurrApk());
                        } catch (Exception e1) {
                            IpuMobileLog.e(TAG, e1.getMessage());
                            HintUtil.tip(context, "发送失败");
                        }
                    }

                    public void OnOpen(BluetoothAdapter adapter) {
                        HintUtil.tip(context, "蓝牙启动中...");
                    }

                    public void OnClose(BluetoothAdapter adapter) {
                        HintUtil.tip(context, "蓝牙关闭中...");
                    }

                    public void OnClosed(BluetoothAdapter adapter) {
                        HintUtil.tip(context, "蓝牙已关闭...");
                    }
                });
            }
        }
    }

    /**
     * 分享本app到手机
     */
    public void shareByBluetooth() throws Exception {
        // 获取蓝牙对象
        try {
            // Same support check as the array-argument overload; this overload takes no arguments.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
                return;
            }
		} catch (Exception e) {
		    Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			return;
        }
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Intent intentBluetooth = new Intent(context, ShareByBluetoothActivity.class);
				context.startActivity(intentBluetooth);
			} catch (Exception e) {
				IpuMobileLog.e(TAG, e.getMessage());
				Toast.makeText(context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			}
        } else {
			final BluetoothTool bluetoothTools = new BluetoothTool(context);

			if (bluetoothTools.isEnabled()) {
				// This overload has no try block or placeholder-file fallback, so an exception
				// from sending propagates to the caller.
				bluetoothTools.sendFile(ApkUtil.getCurrApk());
			} else {
				// 打开蓝牙
				bluetoothTools.openBluetooth(new OnOpenBluetoothListener() {
					@Override
					public void OnOpened(BluetoothAdapter adapter) {
						try {
							HintUtil.tip(context, "蓝牙已启动...");

							// The listener's onFound returns false, so discovery is never stopped
							// early; the file is sent right after the search starts.
							bluetoothTools.searchDevice(new OnSearchDeviceListener() {
								@Override
								public boolean onFound(BluetoothDevice device) {
									return false;
								}
							}, true);

							bluetoothTools.sendFile(ApkUtil.getCurrApk());
						} catch (Exception e1) {
							IpuMobileLog.e(TAG, e1.getMessage());
							HintUtil.tip(context, "发送失败");
						}
					}

					@Override
					public void OnOpen(BluetoothAdapter adapter) {
						HintUtil.tip(context, "蓝牙启动中...");
					}

					@Override
					public void OnClose(BluetoothAdapter adapter) {
						HintUtil.tip(context, "蓝牙关闭中...");
					}

					@Override
					public void OnClosed(BluetoothAdapter adapter) {
						HintUtil.tip(context, "蓝牙已关闭...");
					}
				});
			}
		}
	}

    /**
     * 选择蓝牙设备，必要时先请求开启蓝牙
     */
    public void btDeviceList(JSONArray arg) throws Exception {
        // Created once and reused by later calls.
        if (handler == null) {
            handler = new Handler();
        }

        //得到bluetoothAdapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, "该设备不支持蓝牙功能", Toast.LENGTH_LONG).show();
            return;
        }

        // When Bluetooth is off, the system enable prompt is shown first; its RESULT_OK in
        // onActivityResult then leads to selectBluetoothDevice.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "to enable bluetooth");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_SET_SERVER);
        } else {
            selectBluetoothDevice();
        }
    }

    /**
     * Opens DeviceListActivity for a result; the pick is handled in onActivityResult under
     * SELECT_IDCARD_CONNECT_DEVICE.
     */
    private void selectBluetoothDevice() {
        Intent serverIntent = new Intent(context, DeviceListActivity.class);

        Log.d(TAG, "selectBluetoothDevice: before start");
        startActivityForResult(serverIntent, SELECT_IDCARD_CONNECT_DEVICE);
        Log.d(TAG, "selectBluetoothDevice: after start");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result for either request code reaches only the log line, so no callback is
        // made when the user cancels.
        if (requestCode == REQUEST_SET_SERVER && resultCode == Activity.RESULT_OK) {
            // The device list is started from a posted task rather than directly inside this
            // callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectBluetoothDevice();
                }
            });
        } else if (requestCode == SELECT_IDCARD_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra("device_address");
            String btName = data.getStringExtra("device_name");
            // Missing extras become empty strings so the JSON carries both keys, e.g.
            // {"btName":"","address":"..."}.
            if (address == null)
                address = "";
            if (btName == null)
                btName = "";

            JSONObject json = new JSONObject();
            try {
                json.put("btName", btName);
                json.put("address", address);
                // Hands the JSON text back to the plugin's caller.
                callback(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, "onActivityResult: ", e);
            }
        }
        Log.d(TAG, "onActivityResult: " + requestCode);
    }

    /**
     * Writes a fixed text file in the app's storage directory, creating the directory if needed;
     * any earlier copy is deleted first so the file holds only the new content.
     */
    private File createTmpFile() throws IOException {
        String fileDir = IpuAppInfo.getSdcardAppPath();
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File txtFile = new File(fileDir, "bluetoothshare.txt");
        if (txtFile.exists()) {
            txtFile.delete();
        }
        txtFile.createNewFile();

        // Closing in finally releases the file handle even if the write fails.
        FileOutputStream fos = new FileOutputStream(txtFile);
        try {
            fos.write("BlueTooth Share Content.".getBytes());
            fos.flush();
        } finally {
            fos.close();
        }

        return txtFile;
    }
}
