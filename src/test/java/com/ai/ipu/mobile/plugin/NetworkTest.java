/*
 * Drives the network plug-in through the page bridge against a stub HTTP server started on a free
 * port for each test. setUp points the shared mobile-config request host at that server, and
 * tearDown puts the saved host back so later tests see the old value. The tests cover plain,
 * prefetched and DES-encrypted data requests, relative HTTP URLs, the HTTP detector, servlet
 * upload and download, the SMS listener, the Bluetooth share and browser intents, and the native
 * helper classes. Each test compares what the page's callback receives with reply(), which
 * rebuilds the stub server's JSON answer.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.ai.ipu.basic.cipher.DES;
import com.ai.ipu.mobile.HttpTestRunner;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.net.detect.HttpDetector;
import com.ai.ipu.mobile.safe.MobileSecurity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** MobileNetWork through the bridge, against the stub server on a free port. */
@RunWith(HttpTestRunner.class)
public class NetworkTest {
    private StubServer server;
    private PluginHost page;
    private String host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port, so server.getPort() must be read after
        // start() to build URLs.
        Properties settings = StubServer.load(new File("stubs/server/settings.properties"));
        settings.setProperty("port", "0");
        server = new StubServer(settings, new File("."));
        server.start();
        page = PluginHost.start();
        // The current host is saved before it is overwritten, because setConfig changes the config
        // singleton that outlives this test.
        host = com.ai.ipu.mobile.frame.config.MobileConfig.getInstance().getRequestHost();
        PluginHost.setConfig("request_host", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        PluginHost.setConfig("request_host", host);
        server.stop();
    }

    /** the stub server's answer to an action: its code, the action and the data posted */
    private static String reply(String action, String data) {
        // Example: reply("Echo", null) gives {"X_RESULTCODE":"0","ACTION":"Echo"}, and reply("A",
        // "{}") gives the same shape plus ,"DATA":{}.
        return "{\"X_RESULTCODE\":\"0\",\"ACTION\":\"" + action + "\"" + (data == null ? "" : ",\"DATA\":" + data) + "}";
    }

    @Test
    public void dataRequestsAnswerPlainPrefetchedAndEncrypted() throws Exception {
        assertEquals("ok:" + reply("QueryUser", "{\"NAME\":\"张三\"}"), page.call("dataRequest", "QueryUser", "{\"NAME\":\"张三\"}"));
        // prefetch: the answer fetched ahead is used once
        page.send("storageDataByThread", "QueryUser", "{\"ID\":1}", "false", 3);
        // storageDataByThread is fire-and-forget, so the test waits until the business cache holds
        // an entry for the action before asking again.
        assertTrue(PluginHost.until(() -> com.ai.ipu.mobile.util.BusinessCache.getInstance().get("QueryUser") != null, 5000));
        // The data sent here has ID 2, but the answer carries ID 1, which shows the request was
        // served from the prefetched entry and not from the server.
        assertEquals("ok:" + reply("QueryUser", "{\"ID\":1}"), page.call("dataRequest", "QueryUser", "{\"ID\":2}"));
        // Asked again with ID 2, the answer now echoes ID 2, so the server was reached this time.
        assertEquals("ok:" + reply("QueryUser", "{\"ID\":2}"), page.call("dataRequestWithHost",
                MobileConfigUrl(), "QueryUser", "{\"ID\":2}"));
        // an encrypted action: the data goes DES-encrypted with the session key, the answer comes back so
        encrypt("SecureQuery");
        // The session key must exist before transPostData, which puts that key in "key" and the
        // DES-encrypted data in "data".
        MobileSecurity.init();
        Map<String, String> post = new MobileNetWork(page).transPostData("SecureQuery", new com.ailk.common.data.impl.DataMap("{\"A\":1}"));
        assertEquals(MobileSecurity.getDesKey(), post.get("key"));
        // Decrypting "data" with the same key must give back the original JSON.
        assertEquals("{\"A\":1}", DES.decryptString(DES.getKey(MobileSecurity.getDesKey()), post.get("data")));
        // The full round trip still answers with the plain data, so the encrypted answer is
        // decrypted before it reaches the page.
        assertEquals("ok:" + reply("SecureQuery", "{\"A\":1}"), page.call("dataRequest", "SecureQuery", "{\"A\":1}"));
    }

    private String MobileConfigUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/s3xprem/mobiledata";
    }

    @SuppressWarnings("unchecked")
    private static void encrypt(String action) throws Exception {
        // The entry is put into the static actions map by reflection, after an isEncrypt call, and
        // it marks the action as encrypted for the rest of the run.
        ServerDataConfig.isEncrypt(action);
        Field f = ServerDataConfig.class.getDeclaredField("actions");
        f.setAccessible(true);
        Map<String, String> config = new HashMap<String, String>();
        config.put("name", action);
        config.put("encrypt", "true");
        ((Map<String, Map<String, String>>) f.get(null)).put(action, config);
    }

    @Test
    public void httpGetAndPostResolveRelativeUrlsOnTheHost() throws Exception {
        String index = page.call("httpGet", "/s3xprem/res.version.properties", "");
        // A leading slash is resolved against the request host; the body must be the server's
        // version listing.
        assertTrue(index, index.startsWith("ok:") && index.contains("config/server-data.xml = "));
        // A relative path without a leading slash is resolved on the host as well, and the query
        // string picks the action.
        assertEquals("ok:" + reply("Echo", null), page.call("httpRequest", "s3xprem/mobiledata?action=Echo", "UTF-8"));
        String err = page.call("httpRequest", "http://127.0.0.1:1/none", "");
        // Port 1 has no listener: the failure comes back through the success callback as result
        // code -1, not through the error callback.
        assertTrue(err, err.startsWith("ok:{\"X_RESULTCODE\":\"-1\""));
    }

    @Test
    public void httpDetectorReportsOneStatusPerUrlEachRound() {
        // a second round reports the urls once each, not added to the first round's statuses
        List<List<Boolean>> rounds = new ArrayList<>();
        // The same URL is given twice, so each round must report exactly two statuses.
        var detector = new HttpDetector(Arrays.asList(MobileConfigUrl(), MobileConfigUrl())) {
            // The status list is copied, because the detector may keep filling the same list it
            // passed in.
            protected void detectComplete(List<Boolean> status) { rounds.add(new ArrayList<>(status)); }
            void round() { detectService(); }
        };
        detector.round();
        detector.round();
        // Two rounds of two entries each; a round that appended to the earlier statuses would give
        // four entries.
        assertEquals(Arrays.asList(Arrays.asList(true, true), Arrays.asList(true, true)), rounds);
    }

    @Test
    public void uploadAndDownloadThroughTheServlet() throws Exception {
        File f = new File(page.getFilesDir(), "up.txt");
        Files.write(f.toPath(), "upload me".getBytes(StandardCharsets.UTF_8));
        assertEquals("ok:" + reply("SaveFile", "{\"N\":1}"),
                page.call("uploadWithServlet", new JSONArray().put(f.getPath()), "SaveFile", "{\"N\":1}"));
        assertEquals("ok:" + reply("SaveFile", null), page.call("uploadFile", f.getPath(),
                MobileConfigUrl() + "?action=SaveFile", "file", new JSONObject().put("method", "POST").toString()));
        String saved = new File(page.getFilesDir(), "down/got.txt").getPath();
        // The answer is the path the download was saved to, and the saved file holds the server's
        // JSON reply.
        assertEquals("ok:" + saved, page.call("downloadWithServlet", saved, "GetFile", "{\"N\":2}"));
        assertEquals(reply("GetFile", "{\"N\":2}"), new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));
        // A path that does not exist fails through the error callback.
        assertTrue(page.call("uploadWithServlet", new JSONArray().put("/no/such/file"), "SaveFile", "{}").startsWith("err:"));
    }

    @Test
    public void smsListenerReportsTheFirstMessageFromTheNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The listener is registered asynchronously, so the test waits for a receiver before
        // broadcasting; a broadcast sent earlier would reach nobody.
        String cb = page.send("setSmsListener", "10086");
        assertTrue(PluginHost.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).isEmpty(), 5000));
        // The 3GPP PDU is passed in the "pdus" extra, the way the system delivers a received SMS.
        sms.putExtra("pdus", new Object[] { hex("000405810180F600006211718105002309E8329BFD06A5E175") });
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        String got = page.await(cb, 5000);
        assertTrue(got, got.startsWith("ok:{") && got.contains("\"CONTENT\":\"hello ipu\"") && got.contains("\"SENDER\":\"10086\""));
    }

    @Test
    public void shareByBluetoothSendsThisApkAndOpenBrowserViewsTheUrl() throws Exception {
        // An empty file is created at the path of the current APK so the share has a file to
        // attach.
        File apk = ApkUtil.getCurrApk();
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the page's "shareByBluetooth" is com.ai.ipu.bluetooth's copy of this plug-in; this one is called directly
        new MobileNetWork(page).shareByBluetooth(new JSONArray());
        // The share must start ACTION_SEND with the APK's file URI as the stream.
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(apk), send.getParcelableExtra(Intent.EXTRA_STREAM));
        page.send("openBrowser", "http://127.0.0.1/x");
        // openBrowser runs asynchronously, so the test waits for an activity to start before
        // reading it.
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        assertEquals(Uri.parse("http://127.0.0.1/x"), shadowOf(page).getNextStartedActivity().getData());
    }

    /**
     * Parses two hex digits per byte, e.g. "F6" becomes 246 and the cast stores it as -10; for an
     * odd-length input the last digit is dropped.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void networkAndCameraHelpersOfTheReactNativeSideAnswerThroughTheirPlugin() throws Exception {
        MobileNetWork plugin = new MobileNetWork(page);
        // The helper classes answer through the plug-in's current callback, so the callback name
        // is set before each helper call.
        plugin.setCallback("rn1");
        File f = new File(page.getFilesDir(), "rn.txt");
        Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        new com.ai.ipu.mobile.commonfunc.MobileNetworkFunc(page, plugin, null).uploadFile(f.getPath());
        // the upload names no action: the stub server says so, and that answer reaches the page
        assertEquals("ok:{\"X_RESULTCODE\":\"-1\",\"X_RESULTINFO\":\"no action\"}", page.await("rn1", 5000));

        plugin.setCallback("rn2");
        com.ai.ipu.mobile.commonfunc.MobileCameraFunc camera = new com.ai.ipu.mobile.commonfunc.MobileCameraFunc(page, plugin, null);
        camera.getPicture(com.ai.ipu.mobile.commonfunc.MobileCameraFunc.TYPE_ALBUM);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The request code is taken from the started pick, and the result carries the file URI
        // whose path the page should get.
        camera.callbackActivityResult(pick.requestCode, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("ok:" + f.getPath(), page.await("rn2", 5000));
    }
}
