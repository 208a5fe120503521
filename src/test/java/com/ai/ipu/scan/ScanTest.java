/*
 * Drives the scan plug-in of an IpuUrlActivity page through its plug-in manager, as the page's JS
 * bridge would, and checks what comes back in the JavaScript the web view evaluates. page builds
 * the screen and ends its load, call runs an action and waits for a new callback script or a
 * started activity, and result cuts the value out of that script. For scans, scan runs the
 * requested capture activity with camera permission, feeds it synthetic NV21 preview frames
 * carrying QR codes and returns its result intent, which the test hands back to the page.
 */
package com.ai.ipu.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.ai.ipu.basic.reflect.ReflectUtil;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.ui.activity.IpuUrlActivity;
import com.ai.ipu.scan.activity.CaptureActivity;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Base64;

import javax.imageio.ImageIO;

/** The page's scan plug-in, through the JS bridge of an H5 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    public static IpuMobileActivity page() {
        // The page's url points at a local port, and the load is ended by hand through loaded
        // instead of waiting on a browser engine.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpuUrlActivity.class).putExtra("url", "http://127.0.0.1:18080/");
        IpuMobileActivity page = Robolectric.buildActivity(IpuUrlActivity.class, intent).setup().get();
        loaded(page.getCurrentWebView());
        return page;
    }

    /** The browser engine's part: the page has loaded (this also ends the load-timeout watch). */
    public static void loaded(android.webkit.WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** What the page's JS callback receives, once the plug-in has run on its thread. */
    public static String call(IpuMobileActivity page, String action, String args) throws Exception {
        // The last script evaluated before the call is the baseline: only a different script
        // counts as the plug-in's answer.
        String before = shadowOf(page.getCurrentWebView()).getLastEvaluatedJavascript();
        page.getPluginManager().exec(action, "cb", args);
        // Polls up to 100 times, idling the main looper and then sleeping 50 ms, so a plug-in
        // working off the main thread gets about 5 seconds to answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(page.getCurrentWebView()).getLastEvaluatedJavascript();
            // The && binds before the ||, so the loop also stops once the plug-in has started an
            // activity for a result; in that case null is returned unless a new script came too.
            if (js != null && !js.equals(before) || shadowOf(page).peekNextStartedActivityForResult() != null) {
                return js == null || js.equals(before) ? null : js;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String result(String js) {
        // Takes the text between the first "', '" and the last "')", so for a script like
        // IpuMobile.callback.success('cb', 'X'); it yields X; the 4 skips the separator's four
        // characters.
        return js.substring(js.indexOf("', '") + 4, js.lastIndexOf("')"));
    }

    @Test
    public void createQrCodeGivesDecodablePng() throws Exception {
        String js = call(page(), "createQrCode", "[\"扫码 ipu\"]");
        // The callback value is a Base64 PNG; reading it back with ImageIO and decoding it with
        // ZXing shows the image holds the exact original text.
        byte[] png = Base64.getDecoder().decode(result(js));
        java.awt.image.BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(png));
        // Gets every pixel as packed ARGB ints, row after row with the image width as stride,
        // which is the layout RGBLuminanceSource takes.
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), argb);
        assertEquals("扫码 ipu", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    /** An NV21 camera frame (luminance plane, then neutral chroma) showing a QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        Bitmap qr = EncodingHandler.createQRCode(text, 300);
        // NV21 holds a full luminance plane followed by chroma at a quarter of the pixels, so for
        // example a 640 by 480 frame needs 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // The whole frame starts white; the next line then sets the chroma part to 128, the
        // no-colour value, so only luminance carries the code.
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // The code's pixels go into the luminance plane shifted 100 columns right and 50
                // rows down; opaque black becomes 0 and every other pixel 255.
                nv21[(y + 50) * width + x + 100] = (byte) (qr.getPixel(x, y) == 0xFF000000 ? 0 : 0xFF);
            }
        }
        return nv21;
    }

    private static Intent scan(Intent request, Class<? extends CaptureActivity> type, String... codes) throws Exception {
        // The camera permission is granted before the capture activity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<? extends CaptureActivity> controller = Robolectric.buildActivity(type, request).setup();
        CaptureActivity capture = controller.get();
        // Reads the activity's private camera field by reflection, to learn the preview size and
        // to push frames through its preview callback.
        Camera camera = (Camera) ReflectUtil.getProperty(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (String code : codes) {
            shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        }
        // Only the multiple-scan screen gets the click on the third child of its content view
        // before the finishing check; the single-scan screen must already be finishing after its
        // frame.
        if (capture instanceof CaptureMultipleActivity) {
            // the "done" button
            ((android.view.ViewGroup) shadowOf(capture).getContentView()).getChildAt(2).performClick();
        }
        assertTrue(capture.isFinishing());
        ShadowActivity shadow = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void scanSingleAndMultipleCallBackWithTheCodes() throws Exception {
        IpuMobileActivity page = page();
        call(page, "scanSingle", "[]");
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSingleActivity.class.getName(), request.getComponent().getClassName());
        // The capture result is delivered to the page as the answer to its original request, and
        // idling lets the plug-in write its callback script.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, scan(request, CaptureSingleActivity.class, "A-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A-1", result(shadowOf(page.getCurrentWebView()).getLastEvaluatedJavascript()));

        call(page, "scanMultiple", "[]");
        request = shadowOf(page).getNextStartedActivityForResult().intent;
        // B-1 is scanned twice but expected once in the result, so the multiple scan keeps
        // repeated codes once, in scan order.
        Intent data = scan(request, CaptureMultipleActivity.class, "B-1", "B-2", "B-1");
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Backslashes are removed before comparing, because the array reaches the callback script
        // with its quotes escaped.
        assertEquals("[\"B-1\",\"B-2\"]", result(shadowOf(page.getCurrentWebView()).getLastEvaluatedJavascript()).replace("\\", ""));
    }
}
