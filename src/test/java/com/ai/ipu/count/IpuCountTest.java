/*
 * Tests IpuCount's reporting against CountStubServer, which serves the server list over HTTP and
 * collects UDP reports as text. startStub writes a copy of count-service.properties whose service
 * URL points at the stub, and stopStub deletes it. Each test calls start, which clears IpuCount's
 * isInit flag so init runs again, then triggers reports and waits in await for one containing
 * given text while the main looper runs. tearDown restores the JVM's uncaught-exception handler
 * and stops any server that boot started.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;


import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.count.broadercast.CountBroaderCastReceiver;
import com.ai.ipu.count.config.IpuCountConfig;
import com.ai.ipu.count.crash.IpuCrashHandler;
import com.ai.ipu.count.proxy.Delegate;
import com.ai.ipu.count.proxy.IpuCountDynaProxy;
import com.ai.ipu.count.service.HeartBeatService;
import com.ai.ipu.count.util.CountServiceManager;
import com.ai.ipu.count.util.SerialNumProducer;
import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.net.balance.LoadBalanceHelper;
import com.ai.ipu.s3xprem.Start;
import com.ai.ipu.stub.count.CountStubServer;
import com.android.dx.stock.ProxyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Statistics: start, reports reaching the UDP collector, offline cache, switch, heartbeat, crash, serial numbers, monitors. */
@RunWith(CountTestRunner.class)
public class IpuCountTest {
    /**
     * Created once for the class; CountTestRunner keeps its class out of the Robolectric sandbox,
     * so this one instance serves every test.
     */
    private static CountStubServer stub;
    /**
     * The default handler in place before each test, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler jvmHandler;
    /**
     * Set only by boot; tearDown stops it when present.
     */
    private StubServer server;
    private Application app;

    @BeforeClass
    public static void startStub() throws Exception {
        // count service and collector on free ports; the test copy of count-service.properties points at them
        stub = new CountStubServer(new Properties());
        // The shipped properties are loaded from the class path and only the service URL is
        // replaced before they are written out.
        Properties service = new Properties();
        try (InputStream in = IpuCountTest.class.getClassLoader().getResourceAsStream("assets/count-service.properties")) {
            service.load(in);
        }
        service.setProperty("count_service_url", "http://127.0.0.1:" + stub.getHttpPort() + "/count/servers");
        // The path is relative to the working directory, so the copy lands in target/test-classes
        // only when tests run from the module root.
        File copy = new File("target/test-classes/assets/count-service.properties");
        copy.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(copy)) {
            service.store(out, null);
        }
    }

    @AfterClass
    public static void stopStub() {
        stub.close();
        // the start has target/test-classes first on its class path: leave the app's own copy in force there
        new File("target/test-classes/assets/count-service.properties").delete();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        // IpuCrashHandler would end the test JVM on any stray exception
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        if (server != null) {
            server.stop();
        }
    }

    /** The app's start: IpuCount.init once per process; each test is a fresh process. */
    private void start() throws Exception {
        // isInit is a private static field; setting it false lets init do its full work again in
        // this test.
        Field isInit = IpuCount.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        ApplicationManager.changeApplication(app);
        IpuCount.init(app);
    }

    /** The report holding text, as JSON; the main looper runs meanwhile (AMap answers on it). */
    private JSONObject await(String text) throws Exception {
        String report = null;
        // Up to 50 rounds, each advancing the main looper by 500 ms and waiting 200 ms on the
        // stub, so about 10 s of real waiting before the assertion fails.
        for (int i = 0; i < 50 && report == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            report = stub.awaitReport(text, 200);
        }
        assertNotNull("no report with " + text + " in " + stub.getReports(), report);
        // Reports carry ### after the JSON, sometimes followed by digits, as the cache tests show;
        // only the part before the first ### is parsed.
        return new JSONObject(report.split("###")[0]);
    }

    @Test
    public void initInstallsCrashHandlerGetsServersFlushesCacheAndStartsHeartbeat() throws Exception {
        // A report written to the heartbeat cache before start, ending in the ~~~ separator, must
        // be sent to the collector by init.
        File cache = new File(app.getFilesDir(), "IpuCount/HEARTBEAT_COUNT_LOG");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), "{\"eventType\":\"cachedBeforeStart\"}~~~".getBytes(StandardCharsets.UTF_8));

        start();

        // Identity check: init must install the crash handler singleton itself.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == IpuCrashHandler.getInstance());
        // The UDP address comes from the list the stub serves over HTTP, so a matching port shows
        // the list was fetched.
        assertEquals(stub.getUdpPort(), CountServiceManager.getServiceAddress().getPort());
        assertNotNull(stub.awaitReport("cachedBeforeStart\"}###", 10000));
        boolean receiver = false;
        // The loop ORs over every registered receiver, so one CountBroaderCastReceiver among them
        // is enough.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receiver |= w.broadcastReceiver instanceof CountBroaderCastReceiver;
        }
        assertTrue(receiver);
        // The first service started after init must be HeartBeatService.
        assertEquals(HeartBeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachReportReachesTheCollectorAsBuilt() throws Exception {
        start();
        // Each report is awaited by a field value unique to it before its other fields are
        // checked.
        IpuCount.sendPlugin(1000L, 25L, "MobileBasic.tip", "MobileBasic.alert", 1, null);
        JSONObject plugin = await("\"pluginAction\":\"MobileBasic.tip\"");
        assertEquals("AppPlugin", plugin.getString("eventType"));
        assertEquals("MobileBasic.alert", plugin.getString("lastPluginAction"));
        assertEquals(app.getPackageName(), plugin.getString("appId"));

        // A status of 0 with a thrown exception: the report must carry the exception's class name.
        IpuCount.sendData(1000L, 30L, "QueryUser", "{\"id\":1}", "Login", 0, new IllegalStateException("x"));
        JSONObject data = await("\"dataAction\":\"QueryUser\"");
        assertEquals("java.lang.IllegalStateException", data.getString("exceptionName"));
        assertEquals(0, data.getInt("status"));

        IpuCount.sendPage(1000L, 40L, "Home", "{}", "Login", 1, null);
        assertEquals("AppPageView", await("\"pageAction\":\"Home\"").getString("eventType"));

        // The crash report must also hold memory information such as ramTotal beside the given
        // trace.
        IpuCount.sendCrash(new RuntimeException("crashed here"), "trace text");
        JSONObject crash = await("\"crashMessage\":\"crashed here\"");
        assertEquals("trace text", crash.getString("crashInfo"));
        assertTrue(crash.has("ramTotal"));

        IpuCount.sendDefine("btnClick", "{\"n\":1}");
        assertEquals("{\"n\":1}", await("\"subType\":\"btnClick\"").getString("content"));

        // The interval passed in must appear as the report's interval.
        IpuCount.sendHeartBeat(5);
        assertEquals(5, await("\"eventType\":\"AppHeartBeat\"").getInt("interval"));
    }

    @Test
    public void heartBeatServiceSendsAtTheConfiguredPeriod() throws Exception {
        start();
        // Creating the service is enough to bring a heartbeat; its interval of 30 comes from
        // configuration, as nothing here passes it.
        ServiceController<HeartBeatService> service = Robolectric.buildService(HeartBeatService.class).create();
        assertEquals("AppHeartBeat", await("\"interval\":30").getString("eventType"));
        service.destroy();
    }

    @Test
    public void offlineReportsAreCachedAndSentWhenTheNetworkReturns() throws Exception {
        start();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With no active network the report must go to the plugin cache file rather than the
        // collector.
        shadowOf(cm).setActiveNetworkInfo(null);
        IpuCount.sendPlugin(2000L, 5L, "offline.action", null, 1, null);
        File cache = new File(app.getFilesDir(), "IpuCount/PLUGIN_COUNT_LOG");
        // The cache write may happen asynchronously, so this polls up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !(cache.exists() && cache.length() > 0); i++) {
            Thread.sleep(50);
        }
        String cached = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // The cached entry must end with the ~~~ separator, and nothing may reach the collector
        // within 300 ms while offline.
        assertTrue(cached, cached.contains("offline.action") && cached.endsWith("~~~"));
        assertNull(stub.awaitReport("offline.action", 300));

        // A connected Wi-Fi network plus the CONNECTIVITY_ACTION broadcast, delivered by idling
        // the looper, lets the receiver resend the cache.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String resent = stub.awaitReport("offline.action", 10000);
        // The resent report ends with ### and digits after the JSON, and the cache file must then
        // be emptied, polled again for up to 5 s.
        assertTrue(resent, resent.matches("(?s).*\\}###\\d+"));
        for (int i = 0; i < 100 && cache.length() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, cache.length());
    }

    @Test
    public void crashHandlerReportsFinishesActivitiesAndExits() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // IpuCrashHandler ends with System.exit: stop it there
        System.setSecurityManager(new SecurityManager() {
            // checkPermission does nothing, so only the exit is blocked and every other permission
            // check passes.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception returns control to the test with the status in
                // the message.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            IpuCrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The security manager is removed in finally, whether or not exit was reached.
            System.setSecurityManager(null);
        }
        // The report, the finished activity and the toast are checked after the blocked exit, so
        // the handler did all three before exiting.
        assertEquals("class java.lang.IllegalStateException", await("\"crashMessage\":\"boom\"").getString("crashClass"));
        assertTrue(activity.isFinishing());
        assertEquals("即将退出，因为应用发生错误:java.lang.IllegalStateException: boom", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serialNumbersCountOnAcrossStartsAndRestartEachDay() throws Exception {
        // DateUtils.isToday reads Robolectric's clock: set it to today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The first two calls give 0 and 1; setDataExitApp stores the count, so a new producer
        // goes on at 2.
        SerialNumProducer producer = new SerialNumProducer(app);
        assertEquals(0, producer.getSerialNum());
        assertEquals(1, producer.getSerialNum());
        producer.setDataExitApp();
        assertEquals(2, new SerialNumProducer(app).getSerialNum());

        // without the preference, the copy on the sdcard is read
        app.getSharedPreferences("sp_serialnum", 0).edit().clear().commit();
        // With the preference cleared, the file under the sdcard path holds key_num 2, and the
        // next producer reads its count from there.
        File copy = new File(AppInfoUtil.getSdcardPath(), "ipucount/serialnum.txt");
        assertEquals(2, new JSONObject(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8)).getInt("key_num"));
        assertEquals(2, new SerialNumProducer(app).getSerialNum());

        // a new day starts again at 0
        Files.write(copy.toPath(), ("{\"key_num\":7,\"key_date\":" + (System.currentTimeMillis() - 2 * 86400000L) + "}").getBytes(StandardCharsets.UTF_8));
        // The file now holds count 7 dated two days back; that date is not today, so the count
        // restarts at 0.
        assertEquals(0, new SerialNumProducer(app).getSerialNum());
    }

    @Test
    public void serversAfterAZeroWeightServerStayInTheBalance() {
        // a server of weight 0 is left out, the servers listed after it are kept
        List<Map<String, Object>> servers = new ArrayList<>();
        for (String[] s : new String[][] {{"10.0.0.1", "1"}, {"10.0.0.2", "0"}, {"10.0.0.3", "1"}}) {
            Map<String, Object> server = new HashMap<>();
            server.put("ip", s[0]);
            server.put("port", 9000);
            server.put("weight", s[1]);
            servers.add(server);
        }
        // The expected list is in the input order, so getHosts must keep the servers as listed.
        assertEquals(Arrays.asList(new InetSocketAddress("10.0.0.1", 9000), new InetSocketAddress("10.0.0.3", 9000)),
                new LoadBalanceHelper(servers).getHosts());
    }

    /** The app started as Start does, IpuCount being this test's. */
    private Start.Host boot() throws Exception {
        // start first, then Start.reset and serve; the returned server is kept in the field for
        // tearDown to stop.
        start();
        Start.reset();
        server = Start.serve();
        // The host's output goes to a null stream.
        Start.Host host = new Start.Host(new PrintStream(OutputStream.nullOutputStream()));
        host.boot();
        return host;
    }

    @Test
    public void appStartAndItsPageCallsAreReported() throws Exception {
        Start.Host host = boot();
        // IpuMobileActivity: sendDevice, then sendOper once AMap answers (here error 12, no location permission)
        assertEquals("A", new JSONObject(await("\"subType\":\"startAppInfo\"").getString("content")).getString("platform"));
        JSONObject oper = await("\"eventType\":\"AppStart\"");
        assertEquals("AppStart", oper.getString("eventType"));
        // With no location, longitude and city are JSON null in the AppStart report.
        assertTrue(oper.isNull("longitude") && oper.isNull("city"));
        // PluginManager -> PluginExecute proxy (count-config.xml) -> IpuPluginMonitor
        host.type("setMemoryCache [\"user\",\"me\"]");
        // The typed plug-in call with JSON arguments must produce a plugin report with status 1.
        assertEquals(1, await("\"pluginAction\":\"setMemoryCache\"").getInt("status"));
        // CountInfoPlugin -> IpuCountUtil -> IpuCount.sendDefine(String)
        host.type("sendDefine [\"btnPay\"]");
        assertEquals("AppCustom", await("\"subType\":\"btnPay\"").getString("eventType"));
    }

    @Test
    public void closeCountLogStopsSendingUntilSwitchedBack() throws Exception {
        Start.Host host = boot();
        // closeCountLog with "1" turns reporting off, so the custom event must not arrive within 1
        // s; "0" turns it back on.
        host.type("closeCountLog [\"1\"]");
        host.type("sendDefine [\"whileOff\"]");
        assertNull(stub.awaitReport("whileOff", 1000));
        host.type("closeCountLog [\"0\"]");
        host.type("sendDefine [\"whileOn\"]");
        // If reporting did not resume, await fails after its rounds.
        await("\"subType\":\"whileOn\"");
    }

    /** The calls of the configured plug-ins not in the build yet (MobileLocalLogic, MobileNetWork, IpuScan). */
    public static class Calls {
        /**
         * The bodies do nothing; only the configured advice around them is under test.
         */
        public void openPage(JSONArray params) {
        }

        /**
         * Throws for "fail" so the monitor's failure path runs.
         */
        public void dataRequest(JSONArray params) {
            if ("fail".equals(params.optString(0))) {
                throw new IllegalStateException("no such action");
            }
        }

        public void scanMultiple(JSONArray params) {
        }
    }

    /** As IpuCountFactroy builds it: the configured aspect around the configured methods. */
    private Calls proxy(String configuredClass, Activity activity) throws Exception {
        // The configuration maps a class name to a Delegate naming the aspect class and its
        // methods; the aspect is built with the activity as its one constructor argument.
        Delegate delegate = IpuCountConfig.getCountConfigMap().get(configuredClass);
        Object advice = ReflectUtil.newInstance(delegate.getAspectName(), new Object[] {activity}, new Class<?>[] {Activity.class});
        String[] methods = delegate.getMethods().toArray(new String[0]);
        // ProxyBuilder generates a Calls subclass at run time whose calls go through
        // IpuCountDynaProxy with the advice and configured method names.
        return ProxyBuilder.forClass(Calls.class).handler(new IpuCountDynaProxy(advice, methods)).build();
    }

    @Test
    public void monitorsReportAroundTheConfiguredCalls() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // openPage's first argument must become pageAction and the second the param field.
        proxy("com.ai.ipu.mobile.plugin.MobileLocalLogic", activity).openPage(new JSONArray("[\"Orders\",\"{}\"]"));
        assertEquals("{}", await("\"pageAction\":\"Orders\"").getString("param"));
        Calls data = proxy("com.ai.ipu.mobile.plugin.MobileNetWork", activity);
        data.dataRequest(new JSONArray("[\"QueryOrders\",\"{}\"]"));
        assertEquals(1, await("\"dataAction\":\"QueryOrders\"").getInt("status"));
        // The failing call still reaches the caller, and the monitor must report it with the
        // previous action as lastDataAction and the exception's class name.
        try {
            data.dataRequest(new JSONArray("[\"fail\",\"{}\"]"));
            fail();
        } catch (IllegalStateException e) {
            JSONObject failed = await("\"dataAction\":\"fail\"");
            assertEquals("QueryOrders", failed.getString("lastDataAction"));
            assertEquals(IllegalStateException.class.getName(), failed.getString("exceptionName"));
        }

        // scanMultiple is second of the (unsorted) configured methods
        PrintStream out = System.out;
        // System.out is swapped to capture what the scan monitor prints, and restored in finally.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            proxy("com.ai.ipu.scan.func.IpuScan", activity).scanMultiple(new JSONArray("[1]"));
        } finally {
            System.setOut(out);
        }
        // The printed advice line shows the scan monitor ran after a normal return.
        assertTrue(printed.toString().contains("IpuScanMonitor afterReturnAdvice()"));
    }
}
