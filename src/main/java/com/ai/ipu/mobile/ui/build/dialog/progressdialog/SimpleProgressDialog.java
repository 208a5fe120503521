/*
 * Concrete builder that owns one ProgressDialog, created in the constructor and returned on every
 * getProgressDialog call, so build() always configures that same dialog.
 */
package com.ai.ipu.mobile.ui.build.dialog.progressdialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ai.ipu.mobile.frame.client.MobileClient;

public class SimpleProgressDialog extends ProgressDialogBuilder<SimpleProgressDialog>{
	private static String TAG = "SimpleProgressDialog";
	protected ProgressDialog progressDialog;
	
	public SimpleProgressDialog(Context context) {
		super(context);
		// 仅在所属Activity运行时显示
		progressDialog = new ProgressDialog(context) {
			@Override
			public void show() {
				// show() displays the dialog only when the context is an Activity that
				// MobileClient reports as running. Otherwise it logs an error, or does nothing at
				// all for a non-Activity context.
				if(context instanceof Activity) {
					Activity activity = (Activity) context;
					if(MobileClient.isActivityrunning(activity)) {
						super.show();
					} else {
						Log.e(TAG, "SimpleProgressDialog showing when activity not running -" + context);
					}
				}
			}
		};
	}

	@Override
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
}
