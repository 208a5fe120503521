/*
 * Declares the show, range, progress and dismiss calls that an update download dialog implements.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

/**
 * 应用更新下载进度框
 */
public interface IUpdateDialog {

    void show();

    void setMax(int max);

    void setProgress(int progress);

    void dismiss();
}
