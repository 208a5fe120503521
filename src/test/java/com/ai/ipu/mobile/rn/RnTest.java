/*
 * Robolectric tests for the React Native side of the app. The first test opens the RN screen from
 * a web page and routes the RN result back into that page's JavaScript. Another builds the RN
 * activity up to the point where React Native needs a JS engine. The rest call actions through the
 * IpuRn native module. Module calls pass two Recorder callbacks, one for success and one for
 * error, and await idles the main looper until either has fired. Tests that run plug-ins first
 * point CurrentActivity at an RN host, then clear it in finally so later tests never see a stale
 * host.
 */
package com.ai.ipu.mobile.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.rn.activity.IpuRnMainActivity;
import com.ai.ipu.mobile.rn.config.RnConfig;
import com.ai.ipu.mobile.rn.module.IpuRnModule;
import com.ai.ipu.mobile.rn.module.IpuRnPackage;
import com.ai.ipu.s3xprem.Start;
import com.ai.ipu.scan.ScanTest;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RnTest {

    @Test
    public void openRnActivityStartsTheRnScreenAndReturnsItsResult() throws Exception {
        IpuMobileActivity page = ScanTest.page();
        // Calls the page's openRnActivity action with a JSON array of arguments, of which "ORDER"
        // is expected to come back as the intent's page extra.
        ScanTest.call(page, "openRnActivity", "[\"ORDER\",\"index\"]");
        // The activity started for a result is captured so its intent can be checked now and
        // answered later through receiveResult.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(IpuRnMainActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("ORDER", request.getStringExtra("page"));
        // no sdcard copy of the rnui bundle: the packaged one
        assertEquals("assets://index.android.jsbundle", RnConfig.getJsBundlePath());
        // what IpuRnMainActivity.updateResult sends back
        Intent data = new Intent().putExtra("pageAction", "ORDER").putExtra("pageContent", "done");
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
        // Idling the main looper runs any work posted while handling the result, so the web view
        // has evaluated its script before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getCurrentWebView()).getLastEvaluatedJavascript();
        // For a script shaped like f('k', '{json}'), the slice starts 4 characters after the first
        // "', '" and stops before the last "')", leaving only the JSON payload.
        JSONObject result = new JSONObject(js.substring(js.indexOf("', '") + 4, js.lastIndexOf("')")));
        assertEquals("ORDER", result.getString("pageAction"));
        assertEquals("done", result.getString("pageContent"));
    }

    /**
     * The RN screen builds its ReactInstanceManager (bundle, packages, IpuRn module) and starts the page's
     * component; there React Native needs its JS engine (JSC or Hermes native libraries), which this JVM
     * cannot load, so no executor exists and starting the application fails.
     */
    @Test
    public void rnScreenRunsUpToTheJsEngine() {
        Start.reset(); // as the start does: the app's native library folder given, as on a device
        try {
            // create() is expected to fail with an AssertionError; if it returns instead, the
            // IllegalStateException below fails the test.
            Robolectric.buildActivity(IpuRnMainActivity.class, new Intent().putExtra("page", "ORDER")).create();
            throw new IllegalStateException("a JS engine ran");
        } catch (AssertionError e) {
            StackTraceElement[] trace = e.getStackTrace();
            boolean inStart = false;
            // The |= keeps the flag true once any stack frame is startReactApplication, proving
            // the build reached the point of starting the application.
            for (StackTraceElement t : trace) {
                inStart |= t.getMethodName().equals("startReactApplication");
            }
            assertTrue(inStart);
        }
    }

    @Test
    public void ipuRnModuleReportsErrorsToTheErrorCallback() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<NativeModule> modules = new IpuRnPackage().createNativeModules(context);
        // The package's first native module is expected to be the IpuRn module.
        IpuRnModule module = (IpuRnModule) modules.get(0);
        assertEquals("IpuRn", module.getName());
        final List<Object> ok = new ArrayList<Object>(), err = new ArrayList<Object>();
        // An unknown action must reach the error callback exactly once and never the success
        // callback.
        module.execute("noSuchAction", JavaOnlyArray.of("x"), new Recorder(ok), new Recorder(err));
        assertEquals(0, ok.size());
        assertEquals(1, err.size());
    }

    /** A plug-in of rn-plugin.xml run by the IpuRn module, answering through ComFunc's reflective callback. */
    @Test
    public void ipuRnModuleRunsAConfiguredPlugin() throws Exception {
        // The host is only constructed, not created, so the startup that fails in
        // rnScreenRunsUpToTheJsEngine never runs.
        IpuRnMainActivity host = Robolectric.buildActivity(IpuRnMainActivity.class).get();
        com.ai.ipu.mobile.rn.util.CurrentActivity.set(host);
        try {
            IpuRnModule module = new IpuRnModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            final List<Object> ok = new ArrayList<Object>(), err = new ArrayList<Object>();
            module.execute("BDLOCATION", JavaOnlyArray.of(), new Recorder(ok), new Recorder(err));
            await(ok, err);
            // Passing err.toString() as the message shows any error the plug-in reported if the
            // success count is wrong.
            assertEquals(err.toString(), 1, ok.size());
            // The success payload must parse as a JSON object that has a latitude field.
            assertTrue(String.valueOf(ok.get(0)), new JSONObject(String.valueOf(ok.get(0))).has("latitude"));
        } finally {
            com.ai.ipu.mobile.rn.util.CurrentActivity.set(null);
        }
    }

    /** getPicture: the camera app is started for a file, writes it and answers OK; the path goes to the RN callback. */
    @Test
    public void cameraPluginReturnsThePictureTakenThroughTheRnHost() throws Exception {
        IpuRnMainActivity host = Robolectric.buildActivity(IpuRnMainActivity.class).get();
        com.ai.ipu.mobile.rn.util.CurrentActivity.set(host);
        try {
            IpuRnModule module = new IpuRnModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            final List<Object> ok = new ArrayList<Object>(), err = new ArrayList<Object>();
            module.execute("getPicture", JavaOnlyArray.of(0), new Recorder(ok), new Recorder(err));
            Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The capture intent carries the file the camera app should write to; the test writes
            // one byte there as the camera would.
            File photo = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Files.write(photo.toPath(), new byte[]{1});
            // The result comes with null data, so the path must come from the file handed out in
            // the request, not from the result intent.
            shadowOf(host).receiveResult(request, Activity.RESULT_OK, null);
            // There is no await here: the success callback is expected to have fired within
            // receiveResult.
            assertEquals(err.toString(), Arrays.asList((Object) photo.getAbsolutePath()), ok);
        } finally {
            com.ai.ipu.mobile.rn.util.CurrentActivity.set(null);
        }
    }

    /** downloadWithServlet: [save path, action, params] posted to the stub server; the saved file's path comes back. */
    @Test
    public void netWorkPluginDownloadsFromTheServerThroughTheRnHost() throws Exception {
        Start.reset();
        // as the app's start does: the configs (server-data.xml) are those shipped in assets
        TemplateManager.initBasePath("assets/" + MobileConfig.getInstance().getAppPath() + "/");
        // The stub server is stopped in the finally block, even when an assertion fails.
        StubServer server = Start.serve();
        com.ai.ipu.mobile.rn.util.CurrentActivity.set(Robolectric.buildActivity(IpuRnMainActivity.class).get());
        try {
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rn/version.json");
            IpuRnModule module = new IpuRnModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            final List<Object> ok = new ArrayList<Object>(), err = new ArrayList<Object>();
            // Arguments in order: the path to save to, the server action getVersion, and the
            // params as a JSON string.
            module.execute("downloadWithServlet", JavaOnlyArray.of(target.getPath(), "getVersion", "{}"),
                    new Recorder(ok), new Recorder(err));
            await(ok, err);
            assertEquals(err.toString(), Arrays.asList((Object) target.getPath()), ok);
            // The saved file must hold the server's answer, which includes androidVersion.
            assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("androidVersion"));
            // an empty params string is sent as no params
            ok.clear();
            module.execute("downloadWithServlet", JavaOnlyArray.of(target.getPath(), "getVersion", ""),
                    new Recorder(ok), new Recorder(err));
            await(ok, err);
            assertEquals(err.toString(), Arrays.asList((Object) target.getPath()), ok);
        } finally {
            com.ai.ipu.mobile.rn.util.CurrentActivity.set(null);
            server.stop();
        }
    }

    /**
     * Polls for at most 100 rounds of 20 ms, about 2 seconds, idling the main looper each round so
     * posted callbacks can run. It stops as soon as either list has an entry and returns quietly
     * on timeout, leaving the assertions to fail.
     */
    private static void await(List<Object> ok, List<Object> err) throws InterruptedException {
        for (int i = 0; i < 100 && ok.isEmpty() && err.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static class Recorder implements Callback {
        private final List<Object> calls;

        Recorder(List<Object> calls) {
            this.calls = calls;
        }

        @Override
        public void invoke(Object... args) {
            // Records only the first argument, or null when the callback is invoked with none.
            calls.add(args.length > 0 ? args[0] : null);
        }
    }
}
