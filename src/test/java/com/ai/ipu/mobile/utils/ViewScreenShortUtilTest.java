/*
 * Lays out a 20×10 red view, saves it as a PNG, decodes the file to check its size and checks that
 * FileToBase64 decodes back to the file's exact bytes. It then asks getViewBitmap for the view
 * from a worker thread while the test thread keeps the main looper running.
 */
package com.ai.ipu.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** A view as a PNG file and as Base64, taken on the UI thread even when asked from another thread. */
@RunWith(RobolectricTestRunner.class)
public class ViewScreenShortUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void viewToPngAndBase64FromAnyThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        // Exact measure specs followed by layout give the view a 20×10 size without attaching it
        // to a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20, 10);

        String png = new File(tmp.getRoot(), "view.png").getPath();
        ViewScreenShortUtil.saveViewImage(activity, view, png);
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertEquals(20, saved.getWidth());
        assertEquals(10, saved.getHeight());
        // java.util's basic decoder rejects line breaks, so the Base64 text must be one unbroken
        // string.
        assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Base64.getDecoder().decode(ViewScreenShortUtil.FileToBase64(png)));

        final Bitmap[] fromWorker = new Bitmap[1];
        // Called off the main thread, so getViewBitmap has to get its work done on the main looper
        // and wait for it.
        Thread worker = new Thread(() -> fromWorker[0] = ViewScreenShortUtil.getViewBitmap(activity, view));
        worker.start();
        // The main looper runs queued tasks here only when it is idled, so the worker's posted
        // task would never run without this loop; join(20) rechecks the worker about every 20 ms.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertEquals(20, fromWorker[0].getWidth());
    }
}
