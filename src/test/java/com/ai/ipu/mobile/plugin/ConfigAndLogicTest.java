/*
 * Tests page-set server addresses and local business logic against the stub server. The first test
 * switches the request address without restart and reads the "ok:N" result codes: 0 changed, 1
 * unchanged, 2 unreachable and dropped. It also switches with restart, which relaunches the app
 * and ends the process. It restores config and server in finally. The second test registers
 * LocalBean as the class for an action by writing into ServerDataConfig's static actions map. It
 * then calls it through localDataRequest and checks that localOpenPage refuses an unknown page.
 */
package com.ai.ipu.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ai.ipu.mobile.HttpTestRunner;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;

import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

/** Page-set server addresses (MobileJsConfig) against the stub server; local business logic (MobileLocalLogic). */
@RunWith(HttpTestRunner.class)
public class ConfigAndLogicTest {

    /**
     * The app's own request host, saved so the finally block can restore it.
     */
    private String own;

    @Test
    public void setServerWithoutRestartChecksResourcesAndReportsUnchangedOrFailed() throws Exception {
        Properties settings = StubServer.load(new File("stubs/server/settings.properties"));
        // Port 0 lets the system choose a free port; getPort() gives the bound one.
        settings.setProperty("port", "0");
        StubServer server = new StubServer(settings, new File("."));
        server.start();
        try {
            PluginHost page = PluginHost.start();
            TemplateManager.initBasePath(IpuAppInfo.getSdcardAppPath() + File.separator);
            // the app's own address is the stub server; the page sets another name for it
            own = MobileConfig.getInstance().getRequestHost();
            // The app's own host becomes 127.0.0.1. "localhost" then reaches the same server under
            // a different name, so the page's setting counts as a change.
            PluginHost.setConfig("request_host", "http://127.0.0.1:" + server.getPort());
            String host = "http://localhost:" + server.getPort();
            // ok:0: the new address differs from the current one and the server answered.
            assertEquals("ok:0", page.call("setMobileConfigNoRestart", host, "/s3xprem", "", "/mobiledata"));
            assertEquals(host + "/s3xprem/mobiledata", MobileConfig.getInstance().getRequestUrl());
            // Switching fetched the server's server-data.xml into the app's sdcard folder.
            assertTrue(new File(IpuAppInfo.getSdcardAppPath(), "config/server-data.xml").isFile());
            // the app's own settings: nothing to change
            assertEquals("ok:1", page.call("setMobileConfigNoRestart", MobileConfig.getInstance().getRequestHost(),
                    MobileConfig.getInstance().getRequestPath(), MobileConfig.getInstance().getAppPath(),
                    MobileConfig.getInstance().getRequestServlet()));
            // and back to the app's own settings without restart
            assertEquals("ok:0", page.call("resetMobileConfigNoRestart"));
            assertEquals(MobileConfig.getInstance().getRequestHost() + "/s3xprem/mobiledata", MobileConfig.getInstance().getRequestUrl());
            // with restart: the app is started anew and this process ends
            page.send("setMobileConfig", host, "/s3xprem", "", "/mobiledata");
            // With restart the app kills its own process; this waits up to 5 s for that.
            assertTrue(PluginHost.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 5000));
            // Before ending, it starts the package's launch activity.
            assertEquals(page.getPackageManager().getLaunchIntentForPackage(page.getPackageName()).getComponent(),
                    shadowOf(page).getNextStartedActivity().getComponent());
            // Cleared so the kill recorded here does not affect the steps and tests after it.
            ShadowProcess.clearKilledProcesses();
            // unreachable: the page settings are dropped and requests go to the app's own address again
            assertEquals("ok:2", page.call("setMobileConfigNoRestart", "http://127.0.0.1:1", "/s3xprem", "", "/mobiledata"));
            // After the unreachable address, requests again use the app's own host.
            assertEquals(MobileConfig.getInstance().getRequestHost() + "/s3xprem/mobiledata", MobileConfig.getInstance().getRequestUrl());
        } finally {
            // Runs even when an assertion fails, so page settings, the saved host and the server
            // never leak into other tests.
            JsMobileConfig.clearJsConfig();
            PluginHost.setConfig("request_host", own);
            server.stop();
        }
    }

    /** A local business class, as server-data.xml names one. */
    public static class LocalBean {
        // a package-private final field keeps the bean creatable
        final int factor = 2;

        /**
         * Trace: action "LocalQuery" with N=21 returns ACTION "LocalQuery" and DOUBLE 21 * 2 = 42.
         */
        public IData query(IData data) {
            IData result = new DataMap();
            result.put("ACTION", data.getString("action"));
            result.put("DOUBLE", data.getInt("N") * factor);
            return result;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void localLogicRunsTheConfiguredBeanAndRefusesAnUnknownPage() throws Exception {
        PluginHost page = PluginHost.start();
        // The result is ignored. The lookup is relied on to load the actions map before the test
        // adds its own entry.
        ServerDataConfig.getActionClass("LocalQuery");
        // The map is private static, so it is reached by reflection and read with f.get(null).
        Field f = ServerDataConfig.class.getDeclaredField("actions");
        f.setAccessible(true);
        Map<String, String> config = new HashMap<String, String>();
        config.put("class", LocalBean.class.getName());
        config.put("method", "query");
        ((Map<String, Map<String, String>>) f.get(null)).put("LocalQuery", config);
        // The action name reaches the bean as the "action" field, next to the page's JSON data.
        assertEquals("ok:{\"ACTION\":\"LocalQuery\",\"DOUBLE\":42}", page.call("localDataRequest", "LocalQuery", "{\"N\":21}"));
        // An unknown page is refused with the shared NO_TEMPLATE message.
        assertEquals("err:" + Messages.NO_TEMPLATE, page.call("localOpenPage", "NoSuchPage", ""));
    }
}
