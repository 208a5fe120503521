/*
 * Holds the key-press message code and a static Handler, replaceable through setHandler, to which
 * KeyboardActivity posts every key message.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.os.Handler;

/**
 * App接收handler消息的名称
 *
 */
public class KeyboardConstants {
    // 键盘按钮被点击
    public static final int KEYBOARD_BTN = 111;

    public static Handler handler = new Handler();

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler handler) {
        KeyboardConstants.handler = handler;
    }
}
