/*
 * AlertDialog that builds its own vertical layout in code: a 50dp icon, a title, a message, a 1dp
 * gray divider and a "取消" text that closes it. The views are made in the constructor, so setTitle,
 * setMessage and setIcon can fill them before show. onCreate installs the layout and sizes the
 * window. The caller learns that the dialog closed through its dismiss listener.
 */
package com.ai.ipu.mobile.common.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.extend.R;

/**
 * 指纹弹出框
 */
public class FingerprintDialog extends AlertDialog implements OnClickListener {
	private ImageView icon;
	private TextView title;
	private TextView message;
	private LinearLayout mView;
	private TextView cancel;

	protected FingerprintDialog(Context context) {
		super(context);
		//创建布局
		int padding = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						context.getResources().getDisplayMetrics());
		mView = new LinearLayout(context);
		mView.setBackgroundColor(Color.rgb(255, 255, 255));
		mView.setPadding(padding, padding, padding, padding);
		mView.setGravity(Gravity.CENTER_HORIZONTAL);
		mView.setOrientation(LinearLayout.VERTICAL);
		//图标
		icon = new ImageView(context);
		LayoutParams ilp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ilp.width = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics());
		ilp.height = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics());
		icon.setLayoutParams(ilp);
		icon.setImageResource(R.drawable.fingerprinticon);
		//头部
		title = new TextView(context);
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(tlp);
		title.setText("请验证指纹");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		//内容
		message = new TextView(context);
		LayoutParams mlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		message.setLayoutParams(mlp);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setPadding(0, 0, 0, padding);
		message.setText("请按指纹识别按钮进行验证");
		//按钮
		ImageView tagcap = new ImageView(context);
		tagcap.setBackgroundColor(Color.GRAY);
		// Height of the divider line, 1dp in pixels; the cast truncates, so 2.75 becomes 2.
		int h = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						context.getResources().getDisplayMetrics());
		LayoutParams capLP = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		tagcap.setLayoutParams(capLP);
		cancel = new TextView(context);
		LayoutParams cancellp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancel.setLayoutParams(cancellp);
		cancel.setPadding(0, padding, 0, 0);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		cancel.setOnClickListener(this);
		mView.addView(icon);
		mView.addView(title);
		mView.addView(message);
		mView.addView(tagcap);
		mView.addView(cancel);
		mView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置布局和大小
		setContentView(mView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Dividing before multiplying gives about 80% of the display width, rounded down to a
		// multiple of 8: 1085px gives 108 * 8 = 864.
		lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth() / 10 * 8;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into this dialog's own TextView, since AlertDialog's title view is not part of
		// this layout.
		this.title.setText(title);
	}

	@Override
	public void setMessage(CharSequence message) {
		// Likewise targets the dialog's own message view instead of AlertDialog's.
		this.message.setText(message);
	}

	@Override
	public void setIcon(Drawable drawable) {
		this.icon.setImageDrawable(drawable);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel text is registered with this listener; dismissing lets the owner react
		// through its dismiss listener.
		if (v == cancel) {
			dismiss();
		}
	}
}
