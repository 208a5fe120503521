package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plug-in actions called from a page through the JS bridge (PluginManager.exec). */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    @Test
    public void clipboardCopiesContentAndEchoesIt() {
        PluginHost page = PluginHost.start();
        assertEquals("ok:hello 'you'", page.call("copyContentToClipBoard", "{\"type\":1,\"content\":\"hello 'you'\"}"));
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello 'you'", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
