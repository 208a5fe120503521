/*
 * Builds a message alert with a single positive button. A subclass can react to the press by
 * overriding clickEvent, which runs before the dialog closes.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 信息提示框
 */
public class HintDialog extends AlertDialog.Builder {
	/**
	 *
	 * @param context 上下文
	 * @param msg 提示
	 * @param title 标题
	 * @param okBtnStr 按钮文本
	 */
	public HintDialog(Context context, String msg, String title, String okBtnStr) {
		super(context);
		if (msg != null) {
			this.setMessage(msg);
		}
		if (title != null) {
			this.setTitle(title);
		}
		// Back and outside touches cannot close the dialog, so the button is the only way out and
		// clickEvent always gets its chance.
		this.setCancelable(false);
		// A null label falls back to the platform's localized OK string.
		this.setPositiveButton(okBtnStr == null ? context.getString(android.R.string.ok) : okBtnStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickEvent();
						dialog.dismiss();
					}
				});
	}

	public HintDialog(Context context, String msg, String title) {
		this(context, msg, title, null);
	}

	protected void clickEvent() {
		// Nothing to do
	}
}
