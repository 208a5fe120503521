package com.ai.ipu.func;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import com.ai.ipu.s3xprem.Start;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening other apps: MobileOpenApp, MobileOpenOuterApp with OuterAppWaker. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {
    private static final ComponentName OTHER = new ComponentName("com.example.other", "com.example.other.Main");
    private PluginHost host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PluginHost.class).setup().get();
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(OTHER);
        // the device's download manager
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(host.getPackageManager()).installPackage(downloads);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** openNative: an installed app's screen is started; a missing one is handed to the DownloadManager. */
    @Test
    public void openNativeStartsInstalledScreenOrDownloads() throws Exception {
        MobileOpenApp plugin = new MobileOpenApp(host);
        plugin.openNative(new JSONArray("[\"{packageName:'com.example.other',className:'com.example.other.Main'}\"]"));
        assertEquals(OTHER, shadowOf(host).getNextStartedActivityForResult().intent.getComponent());

        plugin.openNative(new JSONArray("[\"{packageName:'com.example.missing',className:'com.example.missing.Main',"
                + "downloadUrl:'http://127.0.0.1:9/missing.apk'}\"]"));
        assertEquals("正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = host.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /** The business page screen opens the intent's page in its template web view in a flipper, shows its layout once the page has loaded, and keeps the licence check. */
    @Test
    public void busPageShowsWebViewAfterLoading() throws Exception {
        // the running app, with its templates in place, opens the screen on a page
        Start.reset();
        StubServer server = Start.serve();
        new Start.Host(new PrintStream(OutputStream.nullOutputStream())).boot();
        server.stop();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OpenBusPageActivity.class).putExtra("page_action", "Basic");
        OpenBusPageActivity screen = Robolectric.buildActivity(OpenBusPageActivity.class, open).setup().get();
        WebView webView = (WebView) screen.getCurrentWebView();
        assertSame(webView, screen.getFlipperLayout().getChildAt(0));
        // the plug-in runs on a background thread, then loads the page on the main one
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.endsWith("template/Basic.html"));
        assertEquals("License错误! ! ! !", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        screen.setContentView(new View(screen));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/s3xprem/template/Index.html");
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertSame(screen.getFlipperLayout().getParent(), content.getChildAt(0));
    }

    /** openOuterApp with a class name starts that screen; a missing app is fetched by the DownloadManager and offered for install. */
    @Test
    public void openOuterAppOpensOrDownloadsAndInstalls() throws Exception {
        MobileOpenOuterApp plugin = new MobileOpenOuterApp(host);
        plugin.openOuterApp(new JSONArray("[\"com.example.other\",\"com.example.other.Main\",\"\",\"\"]"));
        assertEquals(OTHER, shadowOf(host).getNextStartedActivity().getComponent());

        // the download comes from the stub server, serving an APK from a folder
        File served = Files.createTempDirectory("apk").toFile();
        Files.write(new File(served, "other.apk").toPath(), "PK-other".getBytes());
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        settings.setProperty("context", "/s3xprem");
        settings.setProperty("files_dir", served.getPath());
        StubServer server = new StubServer(settings, served);
        server.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/s3xprem/files/other.apk";
        plugin.openOuterApp(new JSONArray("[\"com.example.missing\",\"\",\"\",\"" + url + "\"]"));
        assertEquals("未安装此app", ShadowToast.getTextOfLatestToast());
        // what the system's DownloadManager does: fetch the address into the destination, then announce it
        DownloadManager downloads = host.getSystemService(DownloadManager.class);
        Cursor row = downloads.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        row.close();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(url, request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server.stop();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ai.ipu.s3xprem", install.getData().getAuthority());
    }
}
