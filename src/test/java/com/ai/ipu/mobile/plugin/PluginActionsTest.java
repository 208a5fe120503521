/*
 * Calls plug-in actions through the bridge the way a page does, using PluginHost to run the main
 * looper and to read back the JS callback each action answers with. Each test starts its own host
 * screen. The tests check the side effects through Robolectric shadows and shared preferences: the
 * clipboard, preferences, the result intent, logs, dialogs, toasts, the cache directory and
 * started activities. Actions sent without waiting are followed by PluginHost.until polls, because
 * their effects appear only after the looper has run.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plug-in actions called from a page through the JS bridge (PluginManager.exec). */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    @Test
    public void clipboardCopiesContentAndEchoesIt() {
        PluginHost page = PluginHost.start();
        // The quotes in the content come back unescaped, because PluginHost unquotes the JS string
        // literal.
        assertEquals("ok:hello 'you'", page.call("copyContentToClipBoard", "{\"type\":1,\"content\":\"hello 'you'\"}"));
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello 'you'", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void countLogSwitchIsStoredForTheCounter() {
        PluginHost page = PluginHost.start();
        page.send("closeCountLog", "1");
        // "1" stores Off and "0" stores On under the same preference key, and the action runs
        // asynchronously, so the test polls.
        assertTrue(PluginHost.until(() -> "Off".equals(SharedPrefUtil.get("IpuCount", "IpuCountOff")), 5000));
        page.send("closeCountLog", "0");
        assertTrue(PluginHost.until(() -> "On".equals(SharedPrefUtil.get("IpuCount", "IpuCountOff")), 5000));
    }

    @Test
    public void installedAppsAnswersOnlyInstalledPackages() {
        PluginHost page = PluginHost.start();
        // The comma-separated list is filtered to the installed packages; with none installed, the
        // answer is empty.
        assertEquals("ok:com.ai.ipu.s3xprem", page.call("detectApps", "no.such.app,com.ai.ipu.s3xprem"));
        assertEquals("ok:", page.call("detectApps", "no.such.app"));
    }

    @Test
    public void lifeCycleListenerTellsThePageOfBackgroundAndForeground() {
        // A controller is kept so the test can drive pause and resume, which the listener reports
        // to the page as triggerEvent calls.
        ActivityController<PluginHost> c = Robolectric.buildActivity(PluginHost.class).setup();
        PluginHost page = c.get();
        assertEquals("ok:增加监听成功", page.call("addForeBackGroundListner"));
        c.pause();
        assertNotNull(page.awaitJs("triggerEvent('onBackGround')", 5000));
        c.resume();
        assertNotNull(page.awaitJs("triggerEvent('onForeGround')", 5000));
        assertEquals("ok:删除监听成功", page.call("deleteForeBackGroundListner"));
    }

    @Test
    public void mobileAppSetsTheScreenResultAndAsksBeforeClosing() {
        PluginHost page = PluginHost.start();
        page.send("setResult", "k", "v");
        assertTrue(PluginHost.until(() -> shadowOf(page).getResultIntent() != null, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("v", shadowOf(page).getResultIntent().getStringExtra("k"));
        page.send("setResult", "k2", "v2");
        assertTrue(PluginHost.until(() -> "v2".equals(shadowOf(page).getResultIntent().getStringExtra("k2")), 5000));
        // The second setResult adds to the same result intent: the first extra "k" is still there.
        assertEquals("v", shadowOf(page).getResultIntent().getStringExtra("k"));
        page.send("logCat", "hello log", "PAGE");
        assertTrue(PluginHost.until(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("PAGE").stream()
                .anyMatch(l -> "hello log".equals(l.msg)), 5000));
        page.send("close", "true");
        assertTrue(PluginHost.until(() -> ShadowDialog.getLatestDialog() != null, 5000));
        // close with "true" shows a confirmation dialog and leaves the screen open; "false"
        // finishes it directly.
        assertTrue(!page.isFinishing());
        page.send("close", "false");
        assertTrue(PluginHost.until(page::isFinishing, 5000));
    }

    @Test
    public void appSettingsReportCacheVersionNameAndIcon() throws Exception {
        PluginHost page = PluginHost.start();
        FileOutputStream out = new FileOutputStream(new File(page.getCacheDir(), "c.bin"));
        out.write(new byte[2048]);
        out.close();
        // One file of 2048 bytes is 2048 / 1024 = 2.00 KB.
        assertEquals("ok:2.00KB", page.call("getCacheSize"));
        assertEquals("ok:suc", page.call("clearCache"));
        assertEquals(0, page.getCacheDir().list().length);
        assertEquals("ok:1.0", page.call("getAppVersion"));
        assertEquals("ok:com.ai.ipu.s3xprem", page.call("getPackageName"));
        assertEquals("ok:s3xprem", page.call("getAppName"));
        String icon = page.call("getAppIcon");
        // substring(3) drops the "ok:" prefix before decoding the Base64 PNG.
        byte[] png = Base64.decode(icon.substring(3), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0xff1e88e5, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        page.send("changeTextSize", "l");
        assertTrue(PluginHost.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("设置成功，应用下次重启后生效！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserOpensTheIpuBrowserWithTheUrl() {
        PluginHost page = PluginHost.start();
        page.send("openIpuBrowser", "http://127.0.0.1/a", "true");
        assertTrue(PluginHost.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 5000));
        Intent i = shadowOf(page).getNextStartedActivityForResult().intent;
        // The browser is started for a result, with the URL passed as the "url" extra.
        assertEquals("com.ai.ipu.mobile.ui.activity.IpuBrowserActivity", i.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", i.getStringExtra("url"));
    }
}
