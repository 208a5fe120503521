/*
 * Drives common screens through their views as a user would. Touches are made by touch and draw,
 * buttons are clicked, broadcasts are sent, and the main looper is idled so posted work runs
 * before results are checked. Screens report back through activity result codes and intents, a
 * keyboard handler, toasts, dialogs and stored preferences. Services are created with Robolectric
 * and their binders registered on the application shadow so bindService reaches them. A visualizer
 * shadow supplies capture limits, and a test provider records Bluetooth share inserts.
 */
package com.ai.ipu.mobile.common;

import com.ai.ipu.mobile.plugin.TestProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.app.AlertDialog;
import android.app.Application;
import android.media.MediaPlayer;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.common.audio.activity.AudioPlayerActivity;
import com.ai.ipu.mobile.common.audio.activity.AudioRecorderActivity;
import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.ai.ipu.mobile.common.audio.util.SpectrumView;
import com.ai.ipu.mobile.common.bluetooth.activity.ShareByBluetoothActivity;
import com.ai.ipu.mobile.common.screenlock.SetScreenLockActivity;
import com.ai.ipu.mobile.common.screenlock.util.LoginUtil;
import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.common.simplemedia.activity.SAPlayer;
import com.ai.ipu.mobile.common.simplemedia.activity.SARecorder;
import com.ai.ipu.mobile.common.simplemedia.media.SimpleAudioPlayer;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import com.ai.ipu.mobile.common.keyboard.KeyboardActivity;
import com.ai.ipu.mobile.common.keyboard.KeyboardConstants;
import com.ai.ipu.mobile.common.signature.SignatureActivity;
import com.ai.ipu.mobile.extend.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens of common/**, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    /**
     * Builds a one-pointer event at the view coordinates x, y with both down time and event time
     * set to now, and dispatches it straight to the view. The event is recycled afterwards because
     * obtain takes it from a pool.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void keyboardSendsCharactersDeleteAndShiftedLettersToTheHandler() throws Exception {
        final List<String> keys = new ArrayList<String>();
        // The handler runs on the main looper, so messages are handled only when the test idles
        // it, which is why keys is read after idle.
        KeyboardConstants.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == KeyboardConstants.KEYBOARD_BTN) {
                    keys.add(msg.getData().getString("character"));
                }
            }
        });
        ActivityController<KeyboardActivity> c = Robolectric.buildActivity(KeyboardActivity.class).setup();
        KeyboardView view = c.get().findViewById(R.id.keyboard_view);
        // The view's action listener is fetched through a reflective call, so keys can be pressed
        // by code without touch coordinates.
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(view);
        l.onKey('q', null);
        l.onKey(Keyboard.KEYCODE_DELETE, null);
        l.onKey(-1, null); // shift: the letter keys now send upper case
        int shifted = 0;
        // Finds the code of the key labelled Q on the shifted keyboard rather than assuming its
        // value.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if ("Q".equals(String.valueOf(key.label))) {
                shifted = key.codes[0];
            }
        }
        l.onKey(shifted, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The handler's messages arrive in press order once the looper has idled: four presses
        // give three strings here.
        assertEquals("[q, -1, Q]", keys.toString());
        // Cancel must close the keyboard screen.
        l.onKey(Keyboard.KEYCODE_CANCEL, null);
        assertTrue(c.get().isFinishing());
    }

    /**
     * Native graphics mode gives the saved bitmap real pixels that can be decoded and sampled
     * below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureReturnsTheDrawingAsJpegDataUrl() {
        ActivityController<SignatureActivity> c = Robolectric.buildActivity(SignatureActivity.class).setup();
        SignatureActivity a = c.get();
        View sv = a.findViewById(R.id.sv_main_activity);
        a.findViewById(R.id.bt_save_main_activity).performClick();
        // Saving before any stroke must leave the screen open.
        assertTrue("nothing drawn, nothing returned", !a.isFinishing());
        // A stroke from (10,10) through (60,40) to (90,50). The pixel at (60,40) lies on it, and
        // (10,90) lies well away from it.
        touch(sv, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sv, MotionEvent.ACTION_MOVE, 60, 40);
        touch(sv, MotionEvent.ACTION_UP, 90, 50);
        a.findViewById(R.id.bt_save_main_activity).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String sig = shadowOf(a).getResultIntent().getStringExtra("signature");
        // The payload must start as JPEG data does once encoded in Base64.
        assertTrue(sig, sig.startsWith("data:image/jpg;base64,/9j/"));
        // Decodes only the part after the first comma, which is the Base64 payload.
        byte[] jpeg = Base64.decode(sig.substring(sig.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // the stroke shows dark on the view's white background
        assertTrue(Color.red(image.getPixel(60, 40)) < 64);
        assertTrue(Color.red(image.getPixel(10, 90)) > 192);
    }

    /** Draws a pattern through the points (0..8, row by row) of the gesture view. */
    static void draw(LocusPassWordView v, int... points) {
        // Cells are a third of the shorter side and the 3x3 grid is centred. Example: a 300x500
        // view gives cell 100, left 0 and top 100, so point 5 (row 1, column 2) is touched at
        // (250, 250).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        float left = (v.getWidth() - cell * 3) / 2, top = (v.getHeight() - cell * 3) / 2;
        for (int i = 0; i < points.length; i++) {
            int p = points[i];
            // The first point presses, the last lifts and the points between move; a single point
            // would only press.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(v, action, left + cell * (p % 3) + cell / 2, top + cell * (p / 3) + cell / 2);
        }
    }

    @Test
    public void screenLockSetsAPatternDrawnTwiceAndAsksTheOldOneFirst() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SetScreenLockActivity.class).putExtra("dataParam", "u1");
        SetScreenLockActivity a = Robolectric.buildActivity(SetScreenLockActivity.class, in).setup().get();
        LocusPassWordView lock = a.findViewById(R.id.lock_view);
        // The first drawing proposes 0-1-2-5. A different second drawing must not finish the
        // screen, and repeating the first drawing confirms it.
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2);
        assertTrue(!a.isFinishing());
        draw(lock, 0, 1, 2, 5);
        assertEquals(SetScreenLockActivity.SCREEN_LOCK, shadowOf(a).getResultCode());
        assertEquals("u1", shadowOf(a).getResultIntent().getStringExtra("dataParam"));
        // The stored password is the MD5 hex of the point indexes written as digits, here 0125.
        assertEquals(MD5.hexDigest("0125"), LoginUtil.getPassword(a));
        // changing it: the old pattern first
        a = Robolectric.buildActivity(SetScreenLockActivity.class, in).setup().get();
        lock = a.findViewById(R.id.lock_view);
        // A wrong old pattern is refused with a toast, and the screen waits for another try.
        draw(lock, 6, 7, 8);
        assertEquals("解锁图案错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        draw(lock, 0, 1, 2, 5);
        // After the correct old pattern, the new pattern 4-8 is drawn twice and replaces the
        // stored one.
        draw(lock, 4, 8);
        draw(lock, 4, 8);
        assertTrue(a.isFinishing());
        assertEquals(MD5.hexDigest("48"), LoginUtil.getPassword(a));
    }

    @Test
    public void audioRecorderRetriesATooShortClipThenAnswersThePath() throws Exception {
        AudioRecorderActivity a = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        View mic = a.findViewById(R.id.micButton);
        // A press released at once is too short: the screen stays open for another try.
        touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
        touch(mic, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(!a.isFinishing());
        touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding for 850 ms is long enough for the clip to be answered.
        Thread.sleep(850);
        touch(mic, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(a.isFinishing());
        // The answer uses RESULT_FIRST_USER and carries the recorded path.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("RECORD_PATH").endsWith(".3gp"));
    }

    /** The device's audio capture limits, which Robolectric's visualizer leaves unset. */
    @org.robolectric.annotation.Implements(android.media.audiofx.Visualizer.class)
    public static class DeviceVisualizer extends org.robolectric.shadows.ShadowVisualizer {
        @org.robolectric.annotation.Implementation
        protected static int[] getCaptureSizeRange() {
            // Both methods are static, like the framework methods they replace, and are marked
            // Implementation so Robolectric uses them.
            return new int[] { 128, 1024 };
        }

        @org.robolectric.annotation.Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceVisualizer.class)
    public void simpleRecorderAnswersTheClipAndSimplePlayerPlaysIt() throws Exception {
        // Every media source reports a duration of 1500 ms with no preparation delay, so players
        // prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        SARecorder r = Robolectric.buildActivity(SARecorder.class).setup().get();
        View mic = r.findViewById(R.id.micButton);
        touch(mic, MotionEvent.ACTION_DOWN, 1, 1);
        // A short press already produces an answer once the looper idles: code 4004 with message
        // 5003 and the clip path.
        touch(mic, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4004, shadowOf(r).getResultCode());
        assertEquals(5003, shadowOf(r).getResultIntent().getIntExtra("msg", 0));
        String path = shadowOf(r).getResultIntent().getStringExtra("RECORD_PATH");
        assertTrue(path, path.endsWith(".3gp"));

        // An empty file is created at the answered path before the player opens it.
        File clip = new File(path);
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        Application app = RuntimeEnvironment.getApplication();
        SimpleAudioPlayer service = Robolectric.buildService(SimpleAudioPlayer.class).create().get();
        // bindService for SimpleAudioPlayer now hands back this service's binder, so the player
        // screen talks to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SimpleAudioPlayer.class),
                service.onBind(new Intent()));
        Intent in = new Intent(app, SAPlayer.class).putExtra("path", path);
        SAPlayer p = Robolectric.buildActivity(SAPlayer.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The player answers with code 4008 and message 5002.
        assertEquals(4008, shadowOf(p).getResultCode());
        assertEquals(5002, shadowOf(p).getResultIntent().getIntExtra("msg", 0));
    }

    @Test
    public void audioPlayerBindsThePlayerServiceShowsTheSpectrumAndClosesAtTheEnd() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        AudioPlayerBinder binder = (AudioPlayerBinder) service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), binder);
        File clip = new File(app.getFilesDir(), "clip.3gp");
        // Sixteen zero bytes are enough, because the media info provider supplies the duration.
        Files.write(clip.toPath(), new byte[16]);
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(app, AudioPlayerActivity.class).putExtra("path", clip.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The content root must be a LinearLayout whose first child is the spectrum view.
        assertTrue(((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.LinearLayout);
        assertTrue(((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof SpectrumView);
        MediaPlayer player = binder.getMediaPlayer();
        // The bound player was given the clip's absolute path as its data source.
        assertEquals(DataSource.toDataSource(clip.getAbsolutePath()), shadowOf(player).getDataSource());
        // Firing completion ends playback, which must close the screen.
        shadowOf(player).invokeCompletionListener();
        assertTrue(a.isFinishing());
    }

    /**
     * Content provider whose insert keeps the last values in a static field, so the test can read
     * what the share screen sent.
     */
    public static class Opp extends TestProvider {
        static ContentValues last;

        public Uri insert(Uri uri, ContentValues values) {
            last = values;
            return uri;
        }
    }

    @Test
    public void shareByBluetoothListsFoundDevicesAndSendsTheApkToTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers Opp under the authority the share screen inserts into.
        Robolectric.setupContentProvider(Opp.class, "com.android.bluetooth.opp");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The share sends the app's current APK, so an empty file is created where ApkUtil points.
        File apk = ApkUtil.getCurrApk();
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ShareByBluetoothActivity a = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
        // Opening the screen sets result 991; after the send the result becomes 981.
        assertEquals(991, shadowOf(a).getResultCode());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The same device found twice must give a single row.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.deviceListView);
        assertEquals(1, list.getAdapter().getCount());
        // Choosing a row asks for confirmation before anything is sent.
        shadowOf(list).performItemClick(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.sa_confirm_share), String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(981, shadowOf(a).getResultCode());
        // The insert names the device address as destination and the APK's file URI as the
        // content.
        assertEquals("00:11:22:33:44:55", Opp.last.getAsString("destination"));
        assertEquals(Uri.fromFile(apk).toString(), Opp.last.getAsString("uri"));
        // searching again clears the rows already shown
        a.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void shareByBluetoothWithoutBluetoothSaysSoAndCloses() {
        // Bluetooth support is a static shadow setting, so it is restored in finally for the tests
        // that follow.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            ShareByBluetoothActivity a = Robolectric.buildActivity(ShareByBluetoothActivity.class).setup().get();
            assertTrue(a.isFinishing());
            assertEquals("蓝牙初始化出错!", ShadowToast.getTextOfLatestToast());
        } finally {
            org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }
}
