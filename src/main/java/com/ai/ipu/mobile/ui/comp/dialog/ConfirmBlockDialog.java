package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dialog whose show() does not return until a button is clicked or the dialog is cancelled. It
 * runs a nested message loop, and the choice is read with getResult() afterwards.
 */
public class ConfirmBlockDialog extends AlertDialog {
    private Handler mHandler;
    private String okLabel = "确定";
    private String cancelLabel = "取消";
    private String middleLabel;

    private Result result;

    public ConfirmBlockDialog(Activity activity, String title, String message) {
        super(activity);
        setOwnerActivity(activity);
        if (title != null) {
            this.setTitle(title);
        }
        if (message != null) {
            setMessage(message);
        }
    }

    public ConfirmBlockDialog(Activity activity, String title, String message, String okLabel, String cancelLabel) {
        this(activity, title, message);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    public ConfirmBlockDialog(Activity activity, String title, String message, String okLabel, String cancelLabel,
            String middleLabel) {
        this(activity, title, message);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.middleLabel = middleLabel;
    }

    /**
     * Null until one of the buttons has been clicked, and after a cancel.
     */
    public Result getResult() {
        return this.result;
    }

    @Override
    public void show() {
        // Bound to the calling thread's looper. Its only job is to throw, which unwinds the nested
        // Looper.loop() below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                throw new RuntimeException();
            }
        };
        // A null label adds no button. show() returns through these button handlers, or through
        // the cancel listener when back or a touch outside closes the dialog.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.sendMessage(mHandler.obtainMessage());
            }
        });
        if (okLabel != null) {
            setButton(BUTTON_POSITIVE, okLabel,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(Result.OK);
                        }
                    }
                    );
        }
        if (cancelLabel != null) {
            setButton(BUTTON_NEGATIVE, cancelLabel,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(Result.CANCEL);
                        }
                    }
                    );
        }
        if (middleLabel != null) {
            setButton(BUTTON_NEUTRAL, middleLabel,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(Result.MIDDLE);
                        }
                    }
                    );
        }
        super.show();
        // blocking ui interface ...
        try {
            Looper.getMainLooper();
            // Keeps dispatching events, including the button clicks, until mHandler's exception
            // escapes.
            Looper.loop();
        } catch (RuntimeException e2) {
            // thrown by mHandler to leave the loop
        }
    }

    private void dismissDialog(Result result) {
        // Set before the message is queued so the value is in place when show() returns. The
        // message is handled only after dismiss() finishes.
        this.result = result;
        Message m = mHandler.obtainMessage();
        mHandler.sendMessage(m);
        super.dismiss();
    }

    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public enum Result {
        OK, CANCEL, MIDDLE
    }
}
