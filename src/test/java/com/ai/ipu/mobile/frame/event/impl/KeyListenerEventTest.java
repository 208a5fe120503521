/*
 * Checks that the back, menu and home keys reach the page as IpuMobile.event calls. The test boots
 * the app against the stub server through Start.Host with its screen output discarded. It opens
 * the first menu entry, clears the recorded JavaScript, and marks the back key as overloaded. It
 * then sends back and menu key events and a home-key broadcast. The page must stay Basic, and
 * exactly three event calls must be recorded, in key order.
 */
package com.ai.ipu.mobile.frame.event.impl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;

import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;
import com.ai.ipu.s3xprem.MainActivity;
import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import stubserver.StubServer;

/** Keys reach the page as IpuMobile.event calls; an overloaded back key stays with the page. */
@RunWith(RobolectricTestRunner.class)
public class KeyListenerEventTest {
    private StubServer server;

    @After
    public void tearDown() {
        // The server is only set once the test has started it, so it may still be null here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void keysGoToThePage() throws Exception {
        Start.reset();
        server = Start.serve();
        Start.Host host = new Start.Host(new PrintStream(OutputStream.nullOutputStream()));
        MainActivity activity = host.boot();
        // Opens the first menu entry; the test later expects the Basic page to be in front.
        host.type(":menu 0");
        // Cleared so only the JavaScript produced by the key events is compared.
        host.jsRun.clear();

        // With back overloaded, the back key is handed to the page instead of leaving it, which is
        // why the page is still Basic at the end.
        activity.getKeyListenerEvent().setOverloadFlag(IKeyListenerEvent.Action.back, true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.reportJs();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The home key arrives as a close-system-dialogs broadcast with reason "homekey", not as a
        // key event.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Waits up to 2000 ms for the asynchronous event calls to be recorded.
        host.settle(2000);

        assertEquals("Basic", activity.getCurrentWebView().getTag());
        assertEquals(Arrays.asList("IpuMobile.event.back()", "IpuMobile.event.menu()", "IpuMobile.event.home()"), host.jsRun);
    }
}
