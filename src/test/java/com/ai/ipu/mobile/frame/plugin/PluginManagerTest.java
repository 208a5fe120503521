/*
 * Sends page actions through the JS bridge and checks what reaches the plugin and what returns to
 * the page. setUp resets static state, starts the stub server and boots a Start.Host with
 * discarded output. It clears the recorded JavaScript so each test reads its own callbacks from
 * index 0. Actions are typed as "name JSON-args". Each gets a callback id of the action name plus
 * a counter that rises across the test.
 */
package com.ai.ipu.mobile.frame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import stubserver.StubServer;

/** Page calls through the JS bridge (PluginManager.exec) to their plugin and back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private StubServer server;
    private Start.Host host;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        server = Start.serve();
        host = new Start.Host(new PrintStream(OutputStream.nullOutputStream()));
        host.boot();
        // Cleared after boot so jsRun indexes start at this test's first action.
        host.jsRun.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void actionReachesItsPluginAndCallsBack() {
        // Arguments are a JSON array; the cache key is "user" and the value contains a single
        // quote.
        host.type("setMemoryCache [\"user\",\"it's me\"]");
        assertEquals("it's me", MobileCache.getInstance().get("user"));
        // First action of the test, so its callback id ends in _1; the success callback carries
        // the key.
        assertEquals("IpuMobile.callback.success('setMemoryCache_1', 'user');", host.jsRun.get(0));
        host.type("getMemoryCache [\"user\"]");
        // The counter continues to _2, and the single quote in the value is escaped as \' inside
        // the JavaScript string.
        assertEquals("IpuMobile.callback.success('getMemoryCache_2', 'it\\'s me');", host.jsRun.get(1));
    }

    @Test
    public void pluginFailureGoesToTheErrorCallback() {
        host.type("openPage [\"NoSuchPage\"]");
        // An unknown page goes to the error callback with the plugin's message and the page name.
        assertEquals("IpuMobile.callback.error('openPage_1', '页面模板未配置:NoSuchPage');", host.jsRun.get(0));
        // Arguments that are not JSON fail before the plugin runs; the error message starts with
        // the JSON parser's "Value not".
        host.type("getMemoryCache not-json");
        assertTrue(host.jsRun.get(1), host.jsRun.get(1).startsWith("IpuMobile.callback.error('getMemoryCache_2', 'Value not"));
        // Neither failure changed the page in front.
        assertEquals("Index", host.activity().getCurrentWebView().getTag());
    }

    @Test
    public void textSizeSnippetIsInThePagesOpenedAfterIt() {
        // "l" is the size passed on; the snippet is checked in a page opened afterwards.
        host.type("changeTextSize [\"l\"]");
        host.type("openPage [\"Basic\"]");
        // The snippet setting size 'l' is part of the HTML loaded into the new page's WebView.
        assertTrue(shadowOf(host.activity().getCurrentWebView()).getLastLoadDataWithBaseURL().data
                .contains("setAttribute('size','l')"));
    }
}
