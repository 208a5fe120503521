/*
 * Shows an on-screen keyboard in a title-less activity and forwards each key press as a Message to
 * whatever Handler KeyboardConstants currently holds. Each Message has what set to KEYBOARD_BTN
 * and carries the typed character under "character", or "-1" for delete. onCreate loads the letter
 * and symbol layouts, shows the letter layout and then applies the launching Intent's extras. The
 * listener handles the rest: shift flips letter case in place, mode change swaps layouts and
 * cancel finishes the activity. isupper and isnun remember the case and layout between presses.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;

import com.ai.ipu.mobile.extend.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class KeyboardActivity extends Activity {
    private Keyboard qwertyKeyboard;
    private Keyboard symbolKeyboard;
    private KeyboardView keyboardView;
    /**
     * Intent extra keys read by handlerExtras and onTouchEvent; random defaults to false, while
     * preview and exitTouchOutside default to true.
     */
    public static final String KEY_RANDOM = "random";
    public static final String KEY_EXIT_OUTSIDE_TOUCH = "exitTouchOutside";
    public static final String KEY_ENABLE_PREVIEW = "preview";
    public boolean isnun = false;// 数字标志，若为true显示数字键盘，反之显示英文键盘
    public boolean isupper = false;// 大小写标志，若为true显示大写，反之显示小写

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.keyboard);

        qwertyKeyboard = new Keyboard(this, R.drawable.keyboard_qwerty); // 获取英文键盘布局
        symbolKeyboard = new Keyboard(this, R.drawable.keyboard_symbols); // 获取数字键盘布局
        keyboardView = (KeyboardView) this.findViewById(R.id.keyboard_view); // 获取键盘视图
        keyboardView.setKeyboard(qwertyKeyboard); // 设置为英文键盘
        keyboardView.setEnabled(true); // 设置为可用
        keyboardView.setOnKeyboardActionListener(listener); // 键盘监听事件

        // Runs last because changeOrder edits qwertyKeyboard's keys and the preview setting needs
        // keyboardView, both assigned above.
        handlerExtras();
    }

    /**
     * 处理插件参数、更改键盘布局
     */
    private void handlerExtras() {
        Intent intent = this.getIntent();
        boolean isRandom = intent.getBooleanExtra(KEY_RANDOM, false);
        if (isRandom) {
            changeOrder();
        }

        // 是否显示预览, 默认一直预览
        boolean preView = intent.getBooleanExtra(KEY_ENABLE_PREVIEW, true);
        keyboardView.setPreviewEnabled(preView);
    }

    /**
     * 大小写转换
     */
    private void changeKey() {
        // The Key objects of qwertyKeyboard are edited directly, so the case survives a trip to
        // the symbol layout. Only keys whose label passes isword are touched. Codes move by 32,
        // the ASCII gap between cases: q (113) becomes Q (81), and the next call turns it back.
        List<Key> keylist = qwertyKeyboard.getKeys();
        // 如果当前显示大写
        if (isupper) {
            isupper = false;
            for (Key key : keylist) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        } else { // 如果当前显示小写
            isupper = true;
            for (Key key : keylist) {
                if (key.label != null && isword(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

    /**
     * 给键盘按钮换顺序：字母按随机位移循环错位，数字行随机打乱。
     */
    private void changeOrder() {
        // One rotation m from 0 to 25 is shared by every letter key, so no two keys end up with
        // the same letter. With m = 3, y (121) gives 121 - 97 = 24, then (24 + 3) % 26 = 1, then 1
        // + 97 = 98, so the key becomes b. A digit key looks up the shuffled list at its own
        // value, so the key coded 55 ('7') takes whatever sits at index 7. Only the letter layout
        // is reordered.
        List<Key> keys = qwertyKeyboard.getKeys();
        int m = new Random().nextInt(26);

        List<Character> codes = Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9', '0');
        Collections.shuffle(codes);

        for (Key key : keys) {
            int c = key.codes[0];

            if (Character.isUpperCase(c)) {
                // A = 65, Z = 90
                c = c - 65;
                c = (c + m) % 26 + 65;
                key.label = String.valueOf((char) c);
                key.codes[0] = c;

            } else if (Character.isLowerCase(c)) {
                // a = 97, z = 122
                c = c - 97;
                c = (c + m) % 26 + 97;
                key.label = String.valueOf((char) c);
                key.codes[0] = c;
            } else if (Character.isDigit(c)) {
                int i = c - 48;
                Character character = codes.get(i);
                // The Character unboxes to its char code, so the key's code and label name the
                // same digit.
                key.codes[0] = character;
                key.label = String.valueOf(character.toString());
            }
        }

        // 重新生成键盘

        keyboardView.invalidate();
    }

    /**
     * 判断输入的字符是否是属于26个字母里面的，否则无法进行大小写切换
     */
    private boolean isword(String str) {
        // indexOf looks for the whole lowercased label as a substring, so any single letter
        // returns true and a single non-letter character returns false.
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1)
            return true;
        return false;
    }

    private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence s) {
        }

        @Override
        public void onRelease(int arg0) {
        }

        @Override
        public void onPress(int arg0) {
        }

        // -1 and -2 match the platform's Keyboard.KEYCODE_SHIFT and KEYCODE_MODE_CHANGE. Every
        // other code, including unlisted negative ones, is cast to char and posted as a
        // one-character string.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // 关闭键盘
                KeyboardActivity.this.finish();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // 回退
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = KeyboardConstants.KEYBOARD_BTN;
                bundle.putString("character", "-1");
                message.setData(bundle);
                KeyboardConstants.getHandler().sendMessage(message);
            } else if (primaryCode == -1) {// 转换大小写
                changeKey();
                // Setting the same keyboard again makes the view redraw the labels that changeKey
                // just changed.
                keyboardView.setKeyboard(qwertyKeyboard);
            } else if (primaryCode == -2) {// 数字键盘切换
                if (isnun) {
                    isnun = false;
                    keyboardView.setKeyboard(qwertyKeyboard);
                } else {
                    isnun = true;
                    keyboardView.setKeyboard(symbolKeyboard);
                }
            } else {
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = KeyboardConstants.KEYBOARD_BTN;
                bundle.putString("character", Character.toString((char) primaryCode));
                message.setData(bundle);
                KeyboardConstants.getHandler().sendMessage(message);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The extra is read on every touch that reaches the activity, meaning no child view
        // consumed it. With the default of true, the first ACTION_DOWN closes the keyboard and the
        // event is reported as unhandled.
        boolean isExitTouchOutside = getIntent().getBooleanExtra(KEY_EXIT_OUTSIDE_TOUCH, true);
        if (!isExitTouchOutside) {
            return super.onTouchEvent(event);
        } else {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                finish();
                return false;
            }
            return false;
        }
    }
}
