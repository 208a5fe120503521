/*
 * ConfirmDialog calls one of these after dismissing itself, matching the pressed button.
 */
package com.ai.ipu.mobile.ui.comp.dialog.impl;

/**
 * 确认框的按钮事件
 */
public interface ConfirmDialogEvent {

    void okEvent();

    void cancelEvent();
}
