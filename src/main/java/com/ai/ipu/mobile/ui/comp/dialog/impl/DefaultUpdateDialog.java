/*
 * Wraps a SimpleProgressDialog as a horizontal, centered update-download progress bar behind
 * IUpdateDialog. show() must be called first, because it creates the wrapped dialog that setMax,
 * setProgress and dismiss all reach through getProgressDialog().
 */
package com.ai.ipu.mobile.ui.comp.dialog.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.ui.comp.dialog.IUpdateDialog;
import com.ai.ipu.mobile.util.Messages;

public class DefaultUpdateDialog implements IUpdateDialog {
	private Context context;
	/**
	 * This is null until show() runs, and each show() replaces it with a fresh dialog.
	 */
	private SimpleProgressDialog progressDialog;

	public DefaultUpdateDialog(Context context) {
		this.context = context;
	}

	@Override
	public void show() {
		progressDialog = new SimpleProgressDialog(context);

		progressDialog.setTitle(Messages.UPDATE_APK);

		// 设置进度条的形式为水平进度条
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
		// The two numbers are labelled kb, so callers should pass kilobyte counts to setMax and
		// setProgress.
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");

		progressDialog.build().show();
	}

	@Override
	public void setMax(int max) {
		// 设置进度条最大值
		progressDialog.getProgressDialog().setMax(max);
	}

	@Override
	public void setProgress(int progress) {
		progressDialog.getProgressDialog().setProgress(progress);
	}

	@Override
	public void dismiss() {
		// 关闭该进度框
		progressDialog.getProgressDialog().dismiss();
	}
}
