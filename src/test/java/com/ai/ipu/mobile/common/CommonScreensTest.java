package com.ai.ipu.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void keyboardSendsCharactersDeleteAndShiftedLettersToTheHandler() throws Exception {
        final List<String> keys = new ArrayList<String>();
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
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(view);
        l.onKey('q', null);
        l.onKey(Keyboard.KEYCODE_DELETE, null);
        l.onKey(-1, null); // shift: the letter keys now send upper case
        int shifted = 0;
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if ("Q".equals(String.valueOf(key.label))) {
                shifted = key.codes[0];
            }
        }
        l.onKey(shifted, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[q, -1, Q]", keys.toString());
        l.onKey(Keyboard.KEYCODE_CANCEL, null);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void signatureReturnsTheDrawingAsJpegDataUrl() {
        ActivityController<SignatureActivity> c = Robolectric.buildActivity(SignatureActivity.class).setup();
        SignatureActivity a = c.get();
        View sv = a.findViewById(R.id.sv_main_activity);
        a.findViewById(R.id.bt_save_main_activity).performClick();
        assertTrue("nothing drawn, nothing returned", !a.isFinishing());
        touch(sv, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sv, MotionEvent.ACTION_MOVE, 60, 40);
        touch(sv, MotionEvent.ACTION_UP, 90, 50);
        a.findViewById(R.id.bt_save_main_activity).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String sig = shadowOf(a).getResultIntent().getStringExtra("signature");
        assertTrue(sig, sig.startsWith("data:image/jpg;base64,/9j/"));
    }
}
