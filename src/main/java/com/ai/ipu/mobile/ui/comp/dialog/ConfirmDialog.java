/*
 * Builds and shows a two-button AlertDialog on the given activity; the title and the message are
 * each left out when null. Each button first dismisses the dialog and then calls okEvent or
 * cancelEvent, and these forward to the optional ConfirmDialogEvent. Subclasses may override those
 * two methods instead of setting an event; with neither, both buttons only close the dialog.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;

/**
 * 确认框：确定/取消分别触发okEvent/cancelEvent，设置了ConfirmDialogEvent时交给它
 */
public class ConfirmDialog {
    private final Activity activity;
    private final String title;
    private final String message;
    private String okLabel = "确定";
    private String cancelLabel = "取消";
    private ConfirmDialogEvent confirmDialogEvent;

    public ConfirmDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    /**
     * Replaces the default OK and Cancel labels with the given ones.
     */
    public ConfirmDialog(Activity activity, String title, String message, String okLabel, String cancelLabel) {
        this(activity, title, message);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * May be set or replaced at any time before a button is pressed; null makes both callbacks do
     * nothing.
     */
    public void setConfirmDialogEvent(ConfirmDialogEvent confirmDialogEvent) {
        this.confirmDialogEvent = confirmDialogEvent;
    }

    protected void okEvent() {
        if (confirmDialogEvent != null) {
            confirmDialogEvent.okEvent();
        }
    }

    protected void cancelEvent() {
        if (confirmDialogEvent != null) {
            confirmDialogEvent.cancelEvent();
        }
    }

    public void show() {
        // Not cancelable, so the back key and touches outside do not close it; the user can close
        // it only with one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                okEvent();
            }
        });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelEvent();
            }
        });
        builder.show();
    }
}
