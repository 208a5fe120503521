/*
 * Runs DownloadFileActivity against a local stub server. It checks that the file fetched with the
 * given request parameter is written to the given path and reported back in the activity result.
 * Each test gets its own server from Start.serve and stops it afterwards.
 */
package com.ai.ipu.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.ai.ipu.s3xprem.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // on a free port, with the app's request host pointed at it
        server = Start.serve();
    }

    @After
    public void stopServer() {
        // Stops this test's server so the next test can start its own.
        server.stop();
    }

    @Test
    public void downloadsFromTheRequestUrlAndReportsThePath() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "version.json");
        Intent intent = new Intent().putExtra("FILE_PATH", target.getPath()).putExtra("DOWNLOAD_PARAM", "action=getVersion");
        DownloadFileActivity activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        // Polls up to 100 times at 50 ms, about five seconds, because the download completes off
        // the main thread. Idling the main looper runs whatever was posted back before isFinishing
        // is checked again.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // The callback result joins a leading 1 and the target path with a bar.
        assertEquals("1|" + target.getPath(), shadowOf(activity).getResultIntent().getStringExtra("CALLBACK_RESULT"));
        // The saved body must be the stub server's version answer, recognised by its
        // androidVersion field.
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("androidVersion"));
    }
}
