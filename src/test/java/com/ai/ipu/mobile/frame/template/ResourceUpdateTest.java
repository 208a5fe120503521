/*
 * Checks that resources newer on the stub server than in the app are downloaded, both for the app
 * itself and for a sub-app through the preloader. setUp copies the app's assets into a temp res
 * directory and replaces template/Index.html so its version differs. It then starts the stub
 * server on that directory. The first test boots the app, confirms the update dialog and checks
 * the new page and the recorded versions. The second preloads the sub-app's resources and then
 * checks that a foreground download pauses the preload without hanging.
 */
package com.ai.ipu.mobile.frame.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.frame.preload.PreLoadListener;
import com.ai.ipu.mobile.frame.preload.PreLoadManager;
import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Resources newer on the stub server than in the app are downloaded: the app's own and a sub-app's. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Properties settings;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        // The server serves this copy, so the app's real assets are never modified.
        File res = tmp.newFolder("res");
        Path from = new File("src/main/assets/s3xprem").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Walks every file and directory under the assets, recreating the same relative tree
            // under res.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = res.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The only changed file, so exactly one update is expected.
        Files.write(res.toPath().resolve("template/Index.html"), "<html><body>新首页</body></html>".getBytes("UTF-8"));
        settings = Start.settings();
        settings.setProperty("res_dir", res.getAbsolutePath());
        server = Start.serve(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startDownloadsChangedResourcesAfterConfirm() throws Exception {
        // Everything the host prints is captured in UTF-8 so the dialog and the page text can be
        // searched.
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        Start.Host host = new Start.Host(new PrintStream(screen, true, "UTF-8"));
        host.boot();
        // On boot the app finds the newer resource and asks before downloading.
        assertTrue(screen.toString("UTF-8"), screen.toString("UTF-8").contains("[dialog] 资源更新: 远端发现新资源,是否更新 [确定] [取消]"));
        assertEquals(1, ResVersionManager.getUpdateCount());
        // Confirms the dialog; printScreen then appends the current screen after the download.
        host.type(":ok");
        host.printScreen();
        String shown = screen.toString("UTF-8");
        // Only the last screen block is searched, so the page printed before the update cannot
        // satisfy the check.
        assertTrue(shown, shown.substring(shown.lastIndexOf("=== screen")).contains("page Index file://" + TemplateManager.getBasePath()
                + "template/Index.html\n  新首页\n"));
        String resVersions = server.resVersions();
        // The local version recorded for the file matches the server's version list entry.
        assertTrue(resVersions.contains("template/Index.html = " + ResVersionManager.getLocalResVersion("template/Index.html")));
        // The app's resource version is the MD5 of the server's whole version list text.
        assertEquals(com.ai.ipu.basic.cipher.MD5.hexDigest(resVersions), AppRecord.getResourceVersion());
    }

    @Test
    public void preloadDownloadsSubAppResources() throws Exception {
        // Points the sub-app's request_host at the stub server by editing its config attributes in
        // place.
        Map<String, String> attrs = ReflectionHelpers.getField(MultipleManager.getAppConfig("sub"), "attrs");
        attrs.put("request_host", "http://127.0.0.1:" + server.getPort());
        final CountDownLatch done = new CountDownLatch(1);
        // Starts at 1 so that a listener never called leaves a failing value; 0 is the success
        // code expected.
        final int[] code = {1};
        PreLoadManager.downLoadSubAppResources(Collections.singletonList("sub"), new PreLoadListener() {
            @Override
            public void onSubAppDone(String appId) {
            }

            @Override
            public void onResult(int resultCode, String msg) {
                code[0] = resultCode;
                done.countDown();
            }
        });
        // The latch is released only by onResult, so this waits up to 20 s for the whole preload.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
        File index = new File(AppInfoUtil.getSdcardPath(), "s3xprem_sub/template/Index.html");
        assertEquals("<html><body>新首页</body></html>", new String(Files.readAllBytes(index.toPath()), "UTF-8"));
        // The sub-app's local version for the file is its MD5, stored under LOCAL_RES_VERSION_sub.
        assertEquals(com.ai.ipu.basic.cipher.MD5.hexDigestByFile(index), SharedPrefUtil.get("LOCAL_RES_VERSION_sub", "template/Index.html"));

        // the app in front pauses its own preload, waiting 300 ms for it by default
        String app = MultipleManager.getCurrAppId();
        // Makes "sub" the app in front and installs a downloader for it, so
        // onForegroundDownloadStart has a preload to pause.
        MultipleManager.setCurrAppId("sub");
        ReflectionHelpers.setStaticField(PreLoadManager.class, "currentDownloader", new SubAppResourceDownloader("sub"));
        Thread pause = new Thread(() -> PreLoadManager.onForegroundDownloadStart("sub"));
        pause.start();
        pause.join(5000);
        // Restores the app in front and clears the downloader so later tests see the original
        // state.
        MultipleManager.setCurrAppId(app);
        ReflectionHelpers.setStaticField(PreLoadManager.class, "currentDownloader", null);
        // The pause returned within the 5 s join instead of blocking.
        assertFalse(pause.isAlive());
    }
}
