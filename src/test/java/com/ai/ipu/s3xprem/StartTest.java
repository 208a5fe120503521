/*
 * Boots the app through Start's Host on a freshly reset Start state with a running stub server,
 * then types console commands into the host to check the first screen, path-menu navigation, the
 * back key and delayed main-looper work. Each test starts from Start.reset, Start.serve and
 * Host.boot in setUp, and tearDown stops the server. Dialog checks read the messages of the alert
 * dialogs that are still on screen.
 */
package com.ai.ipu.s3xprem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.ui.comp.menu.PathMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The app start, the path menu and the back key, driven as Start does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    private Start.Host host;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        server = Start.serve();
        // The host gets a print stream over a null output stream, which discards everything
        // written to it.
        host = new Start.Host(new PrintStream(OutputStream.nullOutputStream()));
        host.boot();
    }

    @After
    public void tearDown() {
        // Guards against a setUp that failed before serve returned, so tearDown does not throw a
        // NullPointerException that would hide the real failure.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Keeps only shown dialogs that are still showing and are AlertDialogs, so dismissed dialogs
     * and other kinds are skipped; a null message becomes the text "null" through String.valueOf.
     */
    static List<String> dialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                texts.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return texts;
    }

    @Test
    public void startShowsIndexPageWithBridgeUnderLicenceDialog() {
        MainActivity activity = host.activity();
        assertEquals("Index", activity.getCurrentWebView().getTag());
        assertTrue(shadowOf(activity.getCurrentWebView()).getLastLoadDataWithBaseURL().data.contains("<title></title>"));
        assertEquals(activity.getPluginManager(),
                shadowOf(activity.getCurrentWebView()).getJavascriptInterface(WebviewSetting.JS_INTERFACE));
        assertNotNull(Start.Host.find(activity.getWindow().getDecorView(), PathMenu.class));
        assertTrue(dialogs().contains("License错误! ! ! !"));
    }

    @Test
    public void pathMenuOpensBasicPage() {
        host.type(":menu 2");
        assertEquals("Basic", host.activity().getCurrentWebView().getTag());
        assertTrue(host.activity().getFlipperLayout().isCanBack());
    }

    @Test
    public void backKeyReturnsThenAsksToClose() {
        host.type(":menu 0");
        host.type(":back");
        assertEquals("Index", host.activity().getCurrentWebView().getTag());
        // After the first back the Index page shows again, and the scripts the host recorded
        // include the back event sent to the page.
        assertTrue(host.jsRun.contains("IpuMobile.event.back()"));
        // A second back while on Index leaves Index in place and raises the close-confirmation
        // dialog checked below.
        host.type(":back");
        assertEquals("Index", host.activity().getCurrentWebView().getTag());
        assertTrue(dialogs().contains("确定退出应用吗?"));
    }

    /** The device's clock runs between lines, and the permission hint is tapped once: the gated sms goes once. */
    @Test
    public void delayedTasksRunAndAGatedActionRunsOnce() {
        final boolean[] due = new boolean[1];
        new Handler(Looper.getMainLooper()).postDelayed(() -> due[0] = true, 300);
        // The toast count is a baseline taken before the sms line, so toasts shown during boot do
        // not affect the check of exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        host.type("sms [\"10086\",\"hi\",true]");
        assertTrue(due[0]);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
