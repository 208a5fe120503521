/*
 * Covers the client-update flows. boot writes server settings and a fake APK into a temporary
 * folder, starts the stub server from them and boots a Start.Host whose printed output is
 * collected in screen, so tests check dialogs and started activities as text. Other tests build
 * SimpleUpdate and ApkInstaller directly to cover the system download-complete broadcast and the
 * package-installer session. Start.reset runs before each test, and any server that was started is
 * stopped after it.
 */
package com.ai.ipu.mobile.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import stubserver.StubServer;

/** Client update: the version check against the stub server, the APK download and its install. */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    /**
     * Collects everything the host prints; tests read it back as UTF-8 text.
     */
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    /**
     * Version the stub server advertises. A test may change it before calling boot.
     */
    private String serverVersion = "1.0.1";

    @Before
    public void setUp() {
        Start.reset();
    }

    @After
    public void tearDown() {
        // server stays null in tests that never call boot.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * updateUrl acts as a switch: null leaves the update URL empty, and any other value is
     * replaced, once the server runs, by a URL on the server's real port that serves new.apk from
     * files_dir.
     */
    private Start.Host boot(String updateUrl) throws Exception {
        File files = tmp.newFolder();
        // The fake APK holds the bytes apk-bytes, which the download test compares byte for byte.
        Files.write(new File(files, "new.apk").toPath(), "apk-bytes".getBytes());
        Properties settings = Start.settings();
        settings.setProperty("androidVersion", serverVersion);
        settings.setProperty("androidUpdateUrl", updateUrl == null ? "" : updateUrl);
        settings.setProperty("files_dir", files.getAbsolutePath());
        server = Start.serve(settings);
        if (updateUrl != null) {
            // The port is only known once serve has returned, so the real URL is written into the
            // same settings object afterwards.
            settings.setProperty("androidUpdateUrl", "http://127.0.0.1:" + server.getPort() + "/s3xprem/files/new.apk");
        }
        // Autoflush is on, so each print lands in screen at once.
        Start.Host host = new Start.Host(new PrintStream(screen, true, "UTF-8"));
        host.boot();
        return host;
    }

    @Test
    public void newerVersionDownloadsAndInstallsApk() throws Exception {
        Start.Host host = boot("new.apk");
        // Passing the whole screen as the message shows everything printed when the assertion
        // fails.
        assertTrue(screen.toString("UTF-8"), screen.toString("UTF-8").contains("[dialog] 版本更新: 客户端发现新版本,是否更新 [确定] [取消]"));
        // Answers the update dialog before the downloaded APK is checked.
        host.type(":ok");
        String apk = AppInfoUtil.getSdcardPath() + "/s3xprem.apk";
        // The file under the sdcard path must hold exactly the bytes served from files_dir.
        assertArrayEquals("apk-bytes".getBytes(), Files.readAllBytes(new File(apk).toPath()));
        assertTrue(screen.toString("UTF-8").contains("[activity started] Intent { cmp=com.ai.ipu.s3xprem/com.ai.ipu.mobile.app.ApkInstaller (has extras) }"));
        // AutoUpdate then kills the app's process: the installer must not live in it
        Context context = RuntimeEnvironment.getApplication();
        // Reads the process name that the package manager reports for ApkInstaller.
        String installer = context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, ApkInstaller.class), 0).processName;
        assertEquals(context.getPackageName() + ":installer", installer);
    }

    // the installed 1.0 against the server's 1.0.0 is the same version: no update is offered
    @Test
    public void sameVersionWrittenLongerAsksNoUpdate() throws Exception {
        serverVersion = "1.0.0";
        boot("new.apk");
        // The host reaching the Index page with no update dialog printed shows that no update was
        // offered.
        assertTrue(screen.toString("UTF-8"), screen.toString("UTF-8").contains("page Index"));
        assertFalse(screen.toString("UTF-8"), screen.toString("UTF-8").contains("版本更新"));
    }

    @Test
    public void missingUpdateUrlIsReported() throws Exception {
        // With no update URL configured, confirming the update must print a failure dialog instead
        // of downloading.
        Start.Host host = boot(null);
        host.type(":ok");
        assertTrue(screen.toString("UTF-8"), screen.toString("UTF-8").contains("[dialog] " + "下载失败：未配置应用更新地址"));
    }

    @Test
    public void systemDownloadInstallsWhenComplete() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets up a device with the download provider package installed and external storage
        // mounted before the update runs.
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(context.getPackageManager()).installPackage(downloads); // the device's download provider
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The URL points at a fixed port; the download manager shadow only records the request,
        // and no server is started here.
        SimpleUpdate update = new SimpleUpdate(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "http://127.0.0.1:18080/s3xprem/files/new.apk", "s3xprem");
        update.update();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Reads SimpleUpdate's private downloadId by reflection, so the completion broadcast
        // carries the same id it stored.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) org.robolectric.util.ReflectionHelpers.getField(update, "downloadId")));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // latest first
        assertEquals(ApkInstaller.class.getName(), last.getComponent().getClassName());
        // The installer is handed the path of the file named s3xprem.apk.
        assertTrue(last.getStringExtra(ApkInstaller.EXTRA_APK_FILE_PATH).endsWith("/s3xprem.apk"));
    }

    @Test
    public void installerCommitsSessionAndShowsResult() throws Exception {
        File apk = tmp.newFile("new.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkInstaller.class).putExtra(ApkInstaller.EXTRA_APK_FILE_PATH, apk.getPath());
        // setup runs the activity through create, start and resume; by then exactly one install
        // session must exist.
        ActivityController<ApkInstaller> controller = Robolectric.buildActivity(ApkInstaller.class, intent).setup();
        assertEquals(1, controller.get().getPackageManager().getPackageInstaller().getAllSessions().size());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the committed session reports to its status intent; the system adds the outcome
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ai.ipu.s3xprem.ipu.update.client", status.getAction());
        // Sends the status intent back to the installer with a success status, as the system would
        // after installing.
        controller.newIntent(status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is looked up by the appcompat alert title id, so this holds only for an
        // appcompat-styled dialog.
        assertEquals("安装成功", ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
