/*
 * Shows toasts and one-button alert dialogs from any thread by routing the UI work through
 * onUiThread.
 */
package com.ai.ipu.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：短暂提示(Toast)与提示框，可在任意线程调用
 */
public class HintUtil {

    private static void onUiThread(Runnable runnable) {
        // On the main thread the work runs at once; on any other thread it is posted to the main
        // looper, so tip and alert return before anything appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void tip(final Context context, final String msg, final int duration) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    public static void tip(Context context, String msg) {
        tip(context, msg, Toast.LENGTH_SHORT);
    }

    public static void tip(Context context, int resId) {
        // The string is resolved on the calling thread, before the hop to the main thread.
        tip(context, context.getString(resId));
    }

    public static void alert(final Context context, final String msg, final String title) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null);
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.show();
            }
        });
    }

    public static void alert(Context context, String msg) {
        alert(context, msg, null);
    }
}
