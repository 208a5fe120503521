/*
 * Runs actions the app does not know by fetching their plug-in from a stub plug-in server. Each
 * test gets a fresh temp directory holding plug-in files and .properties descriptors, and a
 * StubServer serves them on a free port. PluginHost's plugin_manager_url is pointed at that server
 * and restored afterwards. The tests then drive a PluginHost page with call/send and check four
 * things: the echoed result and the downloaded bytes, a dialog for an unpublished plug-in,
 * NativeMenu's intent extras and app opening, and a plug-in file shipped locally and registered
 * straight into the MobileCache action map.
 */
package com.ai.ipu.mobile.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.dynamic.app.NativeMenu;
import com.ai.ipu.mobile.dynamic.app.OuterAppLoader;
import com.ai.ipu.mobile.plugin.PluginHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import com.ai.ipu.mobile.HttpTestRunner;

import stubserver.StubServer;

/** An action the app does not know is looked up on the plug-in server, downloaded and run. */
@RunWith(HttpTestRunner.class)
public class DynamicPluginTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private StubServer server;
    /**
     * Served as the server's plugins_dir; each descriptor's file= path is resolved relative to it.
     */
    private File plugins;

    @Before
    public void setUp() throws Exception {
        // A new directory per test, so files written by one test are not seen by the next.
        plugins = Files.createTempDirectory("plugins").toFile();
        new File(plugins, "dyn").mkdirs();
        // The downloaded copy is compared byte for byte with these bytes, so the text here and the
        // expected bytes in the first test must stay equal.
        Files.write(new File(plugins, "dyn/echo.apk").toPath(), "echo plug-in".getBytes(StandardCharsets.UTF_8));
        // Descriptor for the echoBack action: stage=1 marks it published, and class/method point
        // at EchoPlugin.echo. That method's callback gives "echo:" plus the first argument, so a
        // call with "hi" answers "ok:echo:hi".
        Files.write(new File(plugins, "echoBack.properties").toPath(), ("file=dyn/echo.apk\nclass="
                + EchoPlugin.class.getName() + "\nmethod=echo\ntype=REPLUGIN\nstage=1\nresource_name=echo\n").getBytes());
        // Same file and class as echoBack, but stage=0 and no resource_name; the test expects this
        // one to raise only a dialog instead of running.
        Files.write(new File(plugins, "notYet.properties").toPath(), ("file=dyn/echo.apk\nclass="
                + EchoPlugin.class.getName() + "\nmethod=echo\ntype=REPLUGIN\nstage=0\n").getBytes());
        // A second file, not on the device before the second test, so that test covers a download
        // started after the plug-in list is already loaded.
        Files.write(new File(plugins, "dyn/again.apk").toPath(), "again plug-in".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(plugins, "echoAgain.properties").toPath(), ("file=dyn/again.apk\nclass="
                + EchoPlugin.class.getName() + "\nmethod=echo\ntype=REPLUGIN\nstage=1\nresource_name=again\n").getBytes());
        // Starts from the shared stub settings and overrides only the plug-in directory and the
        // port.
        Properties settings = StubServer.load(new File("stubs/server/settings.properties"));
        settings.setProperty("plugins_dir", plugins.getAbsolutePath());
        // Port 0 lets the system choose a free port; getPort() reports the bound one after
        // start().
        settings.setProperty("port", "0");
        server = new StubServer(settings, new File("."));
        server.start();
        // Built after start() so the URL carries the port the server actually bound.
        PluginHost.setConfig("plugin_manager_url", "http://127.0.0.1:" + server.getPort() + "/s3xprem");
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the fixed address so later tests in the same process do not keep pointing at
        // this test's stopped server.
        PluginHost.setConfig("plugin_manager_url", "http://127.0.0.1:18080/s3xprem");
        server.stop();
    }

    @Test
    public void unknownActionDownloadsAndRunsItsPlugin() throws Exception {
        // call returns "ok:" plus the plug-in's callback text, so the echo of "hi" becomes
        // "ok:echo:hi".
        PluginHost page = PluginHost.start();
        assertEquals("ok:echo:hi", page.call("echoBack", "hi"));
        // The download lands under the app's sdcard path at the same relative path as the
        // descriptor's file= value.
        File local = new File(IpuAppInfo.getSdcardAppPath(), "dyn/echo.apk");
        assertArrayEquals("echo plug-in".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(local.toPath()));
        // a plug-in not yet published (stage 0) only says so
        page.send("notYet", "hi");
        // (the licence check may show its own dialog after it, so every shown dialog is looked at)
        assertTrue(PluginHost.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "插件未发布".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 5000));
    }

    @Test
    public void aSecondPluginNotYetOnTheDeviceIsDownloadedAndRunToo() throws Exception {
        PluginHost page = PluginHost.start();
        // Called first so the plug-in list is loaded before the second, not yet downloaded,
        // plug-in is asked for.
        assertEquals("ok:echo:hi", page.call("echoBack", "hi"));
        // the plug-in list is loaded by now: this download starts from the UI thread as well
        assertEquals("ok:echo:again", page.call("echoAgain", "again"));
    }

    @Test
    public void nativeMenuPassesEachParameterUnderItsKeyAndOpensOnlyInstalledApps() throws Exception {
        PluginHost page = PluginHost.start();
        // The package "no.such.app" is not installed. The seventh argument holds the parameters as
        // one JSON object.
        NativeMenu menu = new NativeMenu("app1", null, "1", "http://127.0.0.1:1/app1.apk", "no.such.app",
                "no.such.app.Main", "{\"ACCOUNT\":\"u1\",\"TOKEN_ID\":\"t1\"}", null, 0);
        // getIntent splits the JSON so each key becomes its own string extra.
        Intent intent = menu.getIntent();
        assertEquals("u1", intent.getStringExtra("ACCOUNT"));
        assertEquals("t1", intent.getStringExtra("TOKEN_ID"));
        OuterAppLoader loader = new OuterAppLoader(page);
        // For an uninstalled package openOuterApp tries a download, which cannot complete under
        // Robolectric; that exception is tolerated.
        try {
            loader.openOuterApp(menu);
        } catch (RuntimeException downloadNotPossibleHere) {
            // the download of the missing app needs the system's download service
        }
        // Nothing was started, because the target package is not installed.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // Retargets the menu at this test's own package and PluginHost activity, which Robolectric
        // treats as installed.
        menu.setPkgName(page.getPackageName());
        menu.setTargetActivity(PluginHost.class.getName());
        loader.openOuterApp(menu);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PluginHost.class.getName(), open.getComponent().getClassName());
        // Unlike getIntent, the opened activity gets the whole JSON string under the single key
        // EXTRA_PARAMS.
        assertEquals("{\"ACCOUNT\":\"u1\",\"TOKEN_ID\":\"t1\"}", open.getStringExtra("EXTRA_PARAMS"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void actionWithALocalPluginFileRunsItThroughThePluginManagerLibrary() throws Exception {
        PluginHost page = PluginHost.start();
        // an action whose class lives in a plug-in file shipped with the app (copied out once)
        com.ai.ipu.mobile.frame.config.MobileActionConfig.getActionClass("LOCALECHO");
        // An action entry that names a localfile instead of a server file; "name" is the action
        // the page calls.
        java.util.Map<String, String> action = new java.util.HashMap<String, String>();
        action.put("name", "localEcho");
        action.put("class", EchoPlugin.class.getName());
        action.put("method", "echo");
        action.put("localfile", "local/echo.apk");
        ((java.util.Map<String, java.util.Map<String, String>>) com.ai.ipu.mobile.common.MobileCache.getInstance()
                .get("IPU_MOBILE_ACTION")).put("LOCALECHO", action);
        // Writes the plug-in file where the copied-out local file is expected, so running the
        // action needs no server.
        File copied = new File(IpuAppInfo.getSdcardAppPath(), "local/echo.apk");
        copied.getParentFile().mkdirs();
        Files.write(copied.toPath(), "echo plug-in".getBytes(StandardCharsets.UTF_8));
        assertEquals("ok:echo:local", page.call("localEcho", "local"));
    }
}
