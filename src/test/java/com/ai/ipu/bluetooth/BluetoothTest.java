/*
 * Drives the Bluetooth plug-in and its screens on Robolectric. setUp builds a PluginHost activity,
 * a MobileNetWork whose callback output is captured in results, a shadow of the default adapter,
 * and one named device. Tests play the system's side by sending broadcasts through the host's
 * application and idling the main looper, so receivers registered by the code under test run
 * before the assertions. Activities the plug-in starts are read back from the host's shadow, and
 * their results are handed back to the host by hand.
 */
package com.ai.ipu.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ai.ipu.bluetooth.activity.DeviceListActivity;
import com.ai.ipu.bluetooth.activity.ShareByBluetoothActivity;
import com.ai.ipu.bluetooth.func.MobileNetWork;
import com.ai.ipu.bluetooth.listener.OnBondStateChangedListener;
import com.ai.ipu.bluetooth.listener.OnConnectStateChangedListener;
import com.ai.ipu.bluetooth.util.BluetoothTool;
import com.ai.ipu.func.PluginHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth plug-in, screens, pairing and connection receivers, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Every string the plug-in passes to callback, in order; deviceListReturnsPickedDevice reads
     * the first one.
     */
    private final List<String> results = new ArrayList<String>();
    private PluginHost host;
    private MobileNetWork plugin;
    private ShadowBluetoothAdapter adapter;
    /**
     * One fake device used by all tests; setUp names it "phone", which is the btName
     * deviceListReturnsPickedDevice expects.
     */
    private final BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PluginHost.class).setup().get();
        // Overrides callback so each result is recorded in results for the assertions.
        plugin = new MobileNetWork(host) {
            @Override
            public void callback(String result) { results.add(result); }
        };
        adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        shadowOf(phone).setName("phone");
    }

    /** The system's answer to a broadcast receiver registered by the code under test. */
    private void broadcast(Intent intent) {
        host.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller checks their effects.
        ShadowLooper.idleMainLooper();
    }

    /** shareByBluetooth with Bluetooth off: it is switched on, then this app's APK goes to the Bluetooth share with read access. */
    @Test
    public void shareSendsApkOnceBluetoothIsOn() throws Exception {
        // Starting disabled makes shareByBluetooth wait; only the STATE_ON broadcast below lets it
        // go on to start the chooser.
        adapter.setEnabled(false);
        plugin.shareByBluetooth(new JSONArray());
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The started intent is a chooser; the send intent that is checked is nested in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", send.getComponent().getClassName());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The APK's Uri must come from the provider with this authority, read access to it being
        // granted by the flag checked above.
        assertEquals("com.ai.ipu.s3xprem.externalFileProvider", apk.getAuthority());
    }

    /** btDeviceList: the picked device comes back through callback. */
    @Test
    public void deviceListReturnsPickedDevice() throws Exception {
        adapter.setEnabled(true);
        adapter.setBondedDevices(Collections.singleton(phone));
        plugin.btDeviceList(new JSONArray());
        // btDeviceList starts DeviceListActivity for a result; the request's intent is used both
        // to build that screen and to route its result back.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        // The list is taken as the first child of the content frame, so this depends on the screen
        // placing its ListView there.
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        // The finished screen's result is not passed back automatically; receiveResult hands its
        // code and intent to the host, which leads to callback.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JSONObject picked = new JSONObject(results.get(0));
        assertEquals("phone", picked.getString("btName"));
        assertEquals("00:11:22:33:44:55", picked.getString("address"));
    }

    /** The share screen lists devices found by its search; on a device without Bluetooth it only says so. */
    @Test
    public void shareScreenListsFoundDevices() {
        adapter.setEnabled(true);
        ShareByBluetoothActivity screen = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
        // The ACTION_FOUND broadcast plays the screen's discovery finding phone; the list must
        // then hold exactly one entry.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        ListView list = screen.findViewById(R.id.deviceListView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(981, shadowOf(screen).getResultCode());

        // With Bluetooth marked unsupported, the next screen must finish at once and show the
        // init-error toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity none = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("蓝牙初始化出错!", ShadowToast.getTextOfLatestToast());
    }

    /** doPair answers a pairing request with the PIN and bonds; detectConnect reports link changes. */
    @Test
    public void pairingAndConnectionReceivers() throws Exception {
        final List<String> events = new ArrayList<String>();
        BluetoothTool tool = new BluetoothTool(host);
        // doPair registers receivers for the pairing request and bond state; the listener records
        // the device once it is reported bonded.
        tool.doPair(phone, new OnBondStateChangedListener() {
            @Override
            public boolean onBonded(BluetoothDevice device) {
                events.add("bonded " + device.getAddress());
                return true;
            }
        });
        broadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        // The pairing-request receiver must have set the bytes of "123" as the device's PIN.
        assertArrayEquals("123".getBytes(), shadowOf(phone).getPin());
        // The bond state is changed on the shadow before the broadcast, so the receiver finds the
        // device bonded when it runs.
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));

        tool.detectConnect(new OnConnectStateChangedListener() {
            @Override
            public void onConnected() { events.add("connected"); }

            @Override
            public void onDisConnecting() { events.add("disconnecting"); }
        });
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTING));
        // The order shows bonding was reported first, then the ACL connect, then the disconnecting
        // state.
        assertEquals("[bonded 00:11:22:33:44:55, connected, disconnecting]", events.toString());
    }
}
