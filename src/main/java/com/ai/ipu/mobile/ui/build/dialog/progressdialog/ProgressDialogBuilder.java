/*
 * Fluent builder that stores progress-dialog options and applies them in build() to a dialog
 * supplied by the subclass through getProgressDialog. Type is the concrete subclass, so each
 * setter returns it for chaining. build() always writes the style, centred gravity, cancel flags
 * and number format. Icon, title and message are applied only when set, and otherwise the dialog
 * keeps its own values.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.ai.ipu.mobile.ui.build.dialog.DialogBuilder;

public abstract class ProgressDialogBuilder<Type> extends DialogBuilder<ProgressDialog> {
	protected final int STYLE_SPINNER = ProgressDialog.STYLE_SPINNER;
	protected final int STYLE_HORIZONTAL = ProgressDialog.STYLE_HORIZONTAL;
	/**
	 * By default the dialog uses the spinner style, can be cancelled with Back, and is not
	 * cancelled by touches outside it.
	 */
	protected int progressDialogStyle = STYLE_SPINNER;
	protected boolean cancelable = true;
	protected boolean canceledOnTouchOutside = false;
	protected String format = "%1d/%2d";
	protected Drawable icon;
	protected String title;
	protected String message;
	
	public ProgressDialogBuilder(Context context) {
		super(context);
	}

	public Type setProgressStyle(int progressDialogStyle) {
		this.progressDialogStyle = progressDialogStyle;
		// This is an unchecked cast. It is valid only when the subclass passes itself as Type, as
		// SimpleProgressDialog does.
		return (Type)this;
	}

	public Type setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return (Type)this;
	}

	public Type setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		return (Type)this;
	}

	public Type setIcon(Drawable icon) {
		this.icon = icon;
		return (Type)this;
	}

	public Type setTitle(String title) {
		this.title = title;
		return (Type)this;
	}
	
	public Type setMessage(String message) {
		this.message = message;
		return (Type)this;
	}
	
	public Type setProgressNumberFormat(String format) {
		this.format = format;
		return (Type)this;
	}

	@Override
	public ProgressDialog build() {
		// Each call configures whatever getProgressDialog returns, so if that is the same
		// instance, repeated builds reconfigure one dialog.
		ProgressDialog progressDialog = getProgressDialog();
		progressDialog.setProgressStyle(progressDialogStyle);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		progressDialog.setProgressNumberFormat(format);
		if (icon != null) {
			progressDialog.setIcon(icon);
		}
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}
	
	public abstract ProgressDialog getProgressDialog();
}
