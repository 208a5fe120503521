/*
 * A console harness that runs the app under Robolectric. main runs Session through JUnitCore so a
 * Robolectric environment exists. Session resets static state, starts the stub server, boots the
 * app through Host, then reads stdin lines that a daemon thread queues, calling step whenever no
 * line arrives within 20 ms. Host holds the activity controller and identity maps of the dialogs
 * and web-view loads it has already handled, so each one is reported or acted on once. step
 * advances the device by one round, and settle repeats it until nothing happens. Tests also use
 * reset and serve on their own.
 */
package com.ai.ipu.s3xprem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.common.MobileCache;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.gray.GrayManager;
import com.ai.ipu.mobile.frame.jsconfig.JsMobileConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.frame.template.ResVersionManager;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.comp.menu.PathMenu;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.hjq.permissions.XXPermissions;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The start command: starts the stub server, boots IpuApplication + MainActivity under Robolectric, allows
 * permissions as a user would and prints what the screen shows; then reads lines standing for the page's JS calls,
 * {@code <action> <json-array>}, hands each to the JS bridge (PluginManager.exec) and prints what the page gets back.
 * Host lines: {@code :back}, {@code :menu <n>}, {@code :ok} / {@code :cancel} (buttons of the top dialog), {@code :quit}.
 * The host also does the browser engine's part: a page loaded into a web view reports onPageFinished.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.logging", "stderr");
        // HttpClient 4.5 (Unirest) from the class path, not android-all's legacy org.apache.http (as in pom.xml)
        System.setProperty("org.robolectric.packagesToNotAcquire", "org.apache.http.");
        // Session's RunWith annotation makes JUnitCore run it under RobolectricTestRunner.
        Result result = JUnitCore.runClasses(Session.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        }
        // Ends the JVM with 0 on success and 1 on failure, whatever threads the app has left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric needs a test to run in: this one is the session. Views draw as on a device (a signature keeps its strokes). */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // Resets static state before the server and the app start, so nothing from an earlier
            // session in this JVM remains.
            reset();
            // May return null when the port is already taken; the finally block checks for this
            // before stopping.
            StubServer server = startServer();
            try {
                Host host = new Host(System.out);
                host.boot();
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                // lines are read on their own thread: the device goes on while the user types
                BlockingQueue<String> lines = new LinkedBlockingQueue<>();
                Thread reader = new Thread(() -> {
                    try {
                        // readLine returns null at the end of input, which ends the loop.
                        for (String typed; (typed = in.readLine()) != null; ) {
                            lines.add(typed);
                        }
                    } catch (java.io.IOException e) {
                        // as the end of input
                    }
                    // Queued on end of input and on a read error alike, so the main loop always
                    // ends.
                    lines.add(":quit");
                }, "stdin");
                // A daemon thread, so a readLine still blocked does not keep the JVM alive.
                reader.setDaemon(true);
                reader.start();
                System.out.println("> type <action> <json-array>, or :back :menu <n> :ok :cancel :quit");
                while (true) {
                    // If no line arrives within 20 ms, a step keeps the looper, the clock, dialogs
                    // and page loads going between typed lines.
                    String line = lines.poll(20, TimeUnit.MILLISECONDS);
                    if (line == null) {
                        host.step();
                        continue;
                    }
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    if (line.equals(":quit")) {
                        break;
                    }
                    // type also settles for up to 10 s and prints the screen after each line.
                    host.type(line);
                }
            } finally {
                if (server != null) {
                    server.stop();
                }
            }
        }
    }

    /**
     * Robolectric keeps the app's static state between tests of one run: point it at this test's application and
     * drop what an earlier test cached (a device process starts with none of it).
     */
    public static void reset() {
        // Drops an uncaught-exception handler that an earlier boot installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Robolectric gives each test a new Application, so the static holder must point to the
        // current one.
        ApplicationManager.changeApplication(RuntimeEnvironment.getApplication());
        ApplicationManager.setHasSendStartInfo(false);
        ReflectionHelpers.setStaticField(MobileCache.class, "cache", null);
        ReflectionHelpers.setStaticField(ResVersionManager.class, "localResVersions", null);
        ResVersionManager.remoteResVersions = null;
        ResVersionManager.multipleRemoteResVersions.clear();
        ResVersionManager.multipleLocalResVersions.clear();
        MultipleManager.setMultiple(false);
        MultipleManager.setCurrAppId(null);
        ReflectionHelpers.setStaticField(ServerConfig.class, "config", null);
        ReflectionHelpers.setStaticField(ServerPageConfig.class, "config", null);
        ReflectionHelpers.setStaticField(ServerDataConfig.class, "actions", null);
        for (String field : new String[]{"js_req_host", "js_req_path", "js_res_path", "js_req_servlet"}) {
            ReflectionHelpers.setStaticField(JsMobileConfig.class, field, "");
        }
        // Gray mode is set back to off, and its request settings are blanked next.
        ReflectionHelpers.setStaticField(GrayManager.class, "grayUser", GrayManager.GRAYUSER_OFF);
        for (String field : new String[]{"gray_req_host", "gray_req_path", "gray_res_path"}) {
            ReflectionHelpers.setStaticField(GrayManager.class, field, "");
        }
        ReflectionHelpers.setStaticField(DirectionUtil.class, "instance", null);
        // set by the system on a device: the folder of the app's native libraries (React Native's loader reads it)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "lib").getPath();
    }

    /** The stub server's settings (stubs/server/settings.properties). */
    public static java.util.Properties settings() throws Exception {
        // A relative path, resolved against the working directory, so this must run from the
        // project root.
        return StubServer.load(new File("stubs/server/settings.properties"));
    }

    /** The stub server from stubs/server/settings.properties, unless one already answers on its port. */
    static StubServer startServer() throws Exception {
        // The second argument is the working directory, given as the server's base folder.
        StubServer server = new StubServer(settings(), new File("."));
        try {
            server.start();
            return server;
        } catch (java.net.BindException e) {
            return null;
        }
    }

    /**
     * For tests: the stub server on a free port of this machine, with the app's request host pointed at it (so
     * runs side by side don't meet on one port).
     */
    public static StubServer serve(java.util.Properties settings) throws Exception {
        // Port 0 makes the system pick a free port; the request host below is built from getPort
        // after start.
        settings.setProperty("port", "0");
        StubServer server = new StubServer(settings, new File("."));
        server.start();
        // The request_host entry in MobileConfig's values stays for the rest of the run unless a
        // test removes it.
        Map<String, String> config = ReflectionHelpers.getField(MobileConfig.getInstance(), "values");
        config.put("request_host", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static StubServer serve() throws Exception {
        return serve(settings());
    }

    /** Drives the app as the device and the user would, and reports what shows. */
    public static class Host {
        private final PrintStream out;
        private ActivityController<MainActivity> controller;
        /**
         * Identity maps, so each dialog object is counted once no matter how equals behaves.
         */
        private final Map<Dialog, Boolean> seenDialogs = new IdentityHashMap<>();
        private final Map<Dialog, Boolean> tappedDialogs = new IdentityHashMap<>();
        /**
         * Maps each web view to the load record last finished for it, compared by reference in
         * finishPageLoads.
         */
        private final Map<WebView, Object> finished = new IdentityHashMap<>();
        /**
         * How many toasts have been reported so far, compared with the shadow's running count.
         */
        private int toasts;
        /**
         * Raised on every bridge call, so each callback id is unique, e.g. the third call to foo
         * gets foo_3.
         */
        private int callbacks;
        /**
         * The wall-clock time last pushed into the device clock; step advances the device by the
         * time elapsed since then.
         */
        private long clock = System.currentTimeMillis();

        public Host(PrintStream out) {
            this.out = out;
        }

        public MainActivity activity() {
            return controller.get();
        }

        /** Starts the app and lets it settle (storage permission allowed when asked). */
        public MainActivity boot() {
            // setup takes the activity through create, start and resume before the first settle.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            settle(15000);
            printScreen();
            return activity();
        }

        /** Runs main-looper tasks and simulates the device until nothing happens for a while. */
        public void settle(long maxMillis) {
            // Example: if steps stay busy until 3 s have passed and then go quiet, settle returns
            // after about 3.7 s; maxMillis caps it either way.
            long end = System.currentTimeMillis() + maxMillis;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                boolean busy = step() || appWorking();
                if (busy) {
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince > 700) {
                    return;
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /** An app thread (update, download, plugin call) is still running, e.g. waiting on the network. */
        private static boolean appWorking() {
            // Any other thread in RUNNABLE state with a frame from a com.ai.ipu. class anywhere in
            // its stack counts; blocked, waiting and sleeping threads do not. A thread blocked
            // reading a socket still shows RUNNABLE in Java, so network waits count.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
                    continue;
                }
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().startsWith("com.ai.ipu.")) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * One round of device time, in a fixed order: JS, clock, looper tasks, permissions,
         * services, page loads, dialogs. Toasts and started activities are printed but do not
         * count as busy.
         */
        private boolean step() {
            boolean busy = false;
            reportJs();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // the device's clock runs as real time does: delayed tasks fall due
            long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - clock));
            clock = now;
            // Runs tasks one at a time so the JS each task evaluates is collected before the next
            // task can replace it.
            while (!looper.isIdle()) {
                looper.runOneTask();
                busy = true;
                reportJs();
            }
            busy |= allowPermissions();
            busy |= startServices();
            busy |= finishPageLoads();
            busy |= reportDialogs();
            reportToasts();
            reportActivities();
            return busy;
        }

        /** Collects the JS a web view was given since the last call (Robolectric keeps the latest only). */
        public void reportJs() {
            // Guards against a null activity or flipper; each child is read as a WebView.
            FlipperLayout flipper = activity() == null ? null : activity().getFlipperLayout();
            for (int i = 0; flipper != null && i < flipper.getChildCount(); i++) {
                ShadowWebView shadow = shadowOf((WebView) flipper.getChildAt(i));
                String js = shadow.getLastEvaluatedJavascript();
                if (js != null) {
                    // Clearing the field means the same script is not printed twice, while the
                    // same script evaluated again later is still reported.
                    ReflectionHelpers.setField(shadow, "lastEvaluatedJavascript", null);
                    out.println("[js] " + js);
                    jsRun.add(js);
                }
            }
        }

        /** Every JS the page was given, in order. */
        public final List<String> jsRun = new ArrayList<>();

        /** The user allows what the app asks for: the permission hint, then the system request. */
        private boolean allowPermissions() {
            Activity activity = activity();
            String title = activity.getString(com.ai.ipu.mobile.framework.R.string.ipu_permission_dialog_title);
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                // Only a showing AlertDialog with the permission hint title that has not been
                // tapped yet.
                if (dialog.isShowing() && dialog instanceof AlertDialog && !tappedDialogs.containsKey(dialog)
                        && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                    // tapped once: the dialog closes on its own (the plug-in manager's) thread, later
                    tappedDialogs.put(dialog, true);
                    // Prints the dialog before the tap, so it is reported even though it closes
                    // right after.
                    reportDialogs();
                    out.println("[user] allows: " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText());
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
            }
            // The system request is played when the permissions library's fragment is resumed: all
            // its permissions are granted in the shadow app, then passed to the fragment's result
            // callback as granted.
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
            if (fragment instanceof XXPermissions.PermissionFragment && fragment.isResumed()) {
                String[] permissions = ((XXPermissions.PermissionFragment) fragment).getPermissions();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                int[] results = new int[permissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                out.println("[system] permissions granted: " + String.join(", ", permissions));
                fragment.onRequestPermissionsResult(XXPermissions.PermissionFragment.REQUEST_CODE, permissions, results);
                return true;
            }
            return false;
        }

        /**
         * Keyed by service class name, so the second start of a service reuses the instance
         * created the first time.
         */
        private final Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();

        /** The system's part: a started service is created once, then gets each intent it is started with. */
        private boolean startServices() {
            boolean busy = false;
            Intent intent;
            // Drains every start intent queued since the last step.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                try {
                    ServiceController<? extends Service> service = services.get(name);
                    if (service == null) {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                        services.put(name, service);
                    }
                    // startCommand is given flags 0 and start id 1 on every start.
                    service.withIntent(intent).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    out.println("[system] no service " + name);
                }
                busy = true;
            }
            return busy;
        }

        /** The browser engine's part: a web view given a page reports it loaded. */
        private boolean finishPageLoads() {
            FlipperLayout flipper = activity().getFlipperLayout();
            if (flipper == null) {
                return false;
            }
            boolean busy = false;
            for (int i = 0; i < flipper.getChildCount(); i++) {
                View child = flipper.getChildAt(i);
                if (!(child instanceof IpuWebView)) {
                    continue;
                }
                WebView webView = (WebView) child;
                ShadowWebView shadow = shadowOf(webView);
                // A loadDataWithBaseURL record comes before a plain loaded URL.
                Object loaded = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadedUrl();
                // A load is finished once per load object; a web view with no client yet is left
                // for a later step.
                if (loaded != null && finished.get(webView) != loaded && shadow.getWebViewClient() != null) {
                    finished.put(webView, loaded);
                    String url = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().baseUrl : shadow.getLastLoadedUrl();
                    shadow.getWebViewClient().onPageFinished(webView, url);
                    busy = true;
                }
            }
            return busy;
        }

        /**
         * Prints each dialog the first time it is seen showing; returns whether any was new.
         */
        private boolean reportDialogs() {
            boolean any = false;
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (dialog.isShowing() && !seenDialogs.containsKey(dialog)) {
                    seenDialogs.put(dialog, true);
                    out.println("[dialog] " + describe(dialog));
                    any = true;
                }
            }
            return any;
        }

        /**
         * Builds e.g. "Title: message [OK] [Cancel]"; the title part is left out when empty, and
         * only visible buttons with text are listed.
         */
        private static String describe(Dialog dialog) {
            StringBuilder sb = new StringBuilder();
            CharSequence title = shadowOf(dialog).getTitle();
            if (title != null && title.length() > 0) {
                sb.append(title).append(": ");
            }
            if (dialog instanceof AlertDialog) {
                sb.append(shadowOf((AlertDialog) dialog).getMessage());
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    android.widget.Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
                        sb.append(" [").append(button.getText()).append(']');
                    }
                }
            }
            return sb.toString();
        }

        private void reportToasts() {
            // If several toasts appeared since the last check, only the latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        private void reportActivities() {
            Intent intent;
            // Started activities are only printed, never launched.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                out.println("[activity started] " + intent);
            }
        }

        /** What the screen shows: the page in front, the menu, the dialogs still up. */
        public void printScreen() {
            MainActivity activity = activity();
            out.println("=== screen" + (activity.isFinishing() ? " (activity finishing)" : ""));
            IpuWebView webView = activity.getCurrentWebView();
            if (webView != null) {
                ShadowWebView shadow = shadowOf(webView);
                // Only a loadDataWithBaseURL page has HTML to show; a page loaded by URL prints
                // only its URL.
                String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : null;
                out.println("page " + webView.getTag() + " " + (shadow.getLastLoadDataWithBaseURL() != null
                        ? shadow.getLastLoadDataWithBaseURL().baseUrl : shadow.getLastLoadedUrl()));
                if (html != null) {
                    org.jsoup.nodes.Document page = Jsoup.parse(html);
                    out.println("  " + page.body().text());
                    // inline scripts (e.g. the code snippet of changeTextSize) are no text: shown apart
                    for (org.jsoup.nodes.Element script : page.select("script:not([src])")) {
                        out.println("  <script> " + script.data());
                    }
                }
            } else {
                out.println("no page");
            }
            // The menu is searched for in the whole decor view, not only in the page area.
            PathMenu menu = find(activity.getWindow().getDecorView(), PathMenu.class);
            if (menu != null) {
                out.println("menu: PathMenu with " + (menu.getChildCount() > 0 ? "items" : "no items"));
            }
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (dialog.isShowing()) {
                    out.println("dialog: " + describe(dialog));
                }
            }
            out.println("===");
        }

        /**
         * Depth-first search in child order that returns the first match, the view itself
         * included; null when nothing matches.
         */
        static <T> T find(View view, Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = find(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** A typed line: a JS call through the bridge, or a host action. */
        public void type(String line) {
            try {
                if (line.startsWith(":")) {
                    host(line);
                } else {
                    // Example: "foo [1,2]" gives action foo and params "[1,2]", and "foo" alone
                    // gives params "[]".
                    int space = line.indexOf(' ');
                    String action = space < 0 ? line : line.substring(0, space);
                    String params = space < 0 ? "[]" : line.substring(space + 1).trim();
                    String callback = action + "_" + (++callbacks);
                    out.println("[bridge] exec(" + action + ", " + callback + ", " + params + ")");
                    activity().getPluginManager().exec(action, callback, params);
                }
            } catch (Exception e) {
                out.println("[host] " + e);
            }
            settle(10000);
            printScreen();
        }

        /**
         * Splits the host command on whitespace, so ":menu   2" reads as item 2.
         */
        private void host(String line) {
            String[] parts = line.split("\\s+");
            switch (parts[0]) {
                case ":back":
                    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    // JS evaluated on key down is collected before key up could replace it, since
                    // the shadow keeps only the latest.
                    reportJs();
                    activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case ":menu":
                    PathMenu menu = find(activity().getWindow().getDecorView(), PathMenu.class);
                    List<View> items = new ArrayList<>();
                    collectClickable(menu, items);
                    // Defaults to item 0; with no menu the list is empty, so get throws and type
                    // prints the error.
                    int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                    out.println("[user] taps menu item " + n + " of " + items.size());
                    items.get(n).performClick();
                    break;
                case ":ok":
                case ":cancel":
                    Dialog top = null;
                    // The last showing dialog in shown order is taken as the top one.
                    for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                        if (dialog.isShowing()) {
                            top = dialog;
                        }
                    }
                    if (top instanceof AlertDialog) {
                        ((AlertDialog) top).getButton(parts[0].equals(":ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    } else {
                        out.println("[host] no dialog");
                    }
                    break;
                default:
                    out.println("[host] unknown " + parts[0]);
            }
        }

        /**
         * Only leaf views with click listeners are collected; a ViewGroup is never added, even if
         * it is clickable.
         */
        private static void collectClickable(View view, List<View> out) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectClickable(((ViewGroup) view).getChildAt(i), out);
                }
            } else if (view != null && view.hasOnClickListeners()) {
                out.add(view);
            }
        }
    }
}
