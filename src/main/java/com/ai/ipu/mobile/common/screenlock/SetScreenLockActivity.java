/*
 * Lets the user set a new gesture pattern, first checking the current one if a pattern is already
 * stored. onCreate colors the views from values saved under LocusPassWordView.GESTURE_COLORS,
 * falling back to the ScreenUnlockActivity defaults, and registers this activity as both the
 * pattern listener and the button listener. onComplete then moves through three steps, tracked by
 * isValidate and isFirstTime: verify the old pattern, capture a first drawing, and confirm it with
 * a second drawing. When the confirmation matches, it stores the MD5 digest through lockView and
 * returns dataParam to the caller.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.extend.R;

public class SetScreenLockActivity extends Activity implements LocusPassWordView.OnCompleteListener, View.OnClickListener {
  /**
   * Result code passed to setResult after a new pattern is saved, which the launching activity can
   * check for.
   */
  public static final int SCREEN_LOCK = 101;
  
	private static final String tag = "SetScreenLockActivity";
	private LocusPassWordView lockView;
	private TextView notifyView;
	private Button resetBtn;
	/**
	 * Stays true until the first drawing of the new pattern is captured; the reset button sets it
	 * back to true.
	 */
	private boolean isFirstTime = true;
	/**
	 * Becomes true once the stored pattern has been verified, so that later drawings go to the
	 * capture branch even though a password exists.
	 */
	private boolean isValidate = false;
	private String firstPassword = null;
	/**
	 * Value taken from the launching intent; it is passed to resetPassWord and sent back in the
	 * result intent.
	 */
	String dataParam = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API levels above 13 get the Holo light theme without an action bar. The theme is set
		// before inflation so that it applies to the views.
		if (Build.VERSION.SDK_INT > 13) {
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			this.setTheme(android.R.style.Theme_Light);
		}
		View view = this.getLayoutInflater().inflate(R.layout.screenlock_reset_lock_layout, null);
    view.setBackgroundColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.BG_COLOR, ScreenUnlockActivity.bg_color)));
    setContentView(view);
    notifyView = (TextView) findViewById(R.id.notify);
    notifyView.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.NORMAL_TEXT_COLOR, ScreenUnlockActivity.normal_color)));
    lockView = (LocusPassWordView) findViewById(R.id.lock_view);
    resetBtn = (Button) findViewById(R.id.reset_btn);
    resetBtn.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.HIGHLIGHT_TEXT_COLOR, ScreenUnlockActivity.highlight_color)));
		lockView.setOnCompleteListener(this);
		resetBtn.setOnClickListener(this);
		// With no stored pattern the verification step is skipped, so the first prompt asks
		// straight away for a new drawing.
		if (LocusPassWordView.isPasswordEmpty(this.getApplicationContext())) {
		  notifyView.setText("绘制解锁图案！");
		} else {
			notifyView.setText("请输入您设置的手势密码");	  
		}
		dataParam = getIntent().getStringExtra("dataParam");
	}

	@Override
	public void onComplete(String password) {
		// Capture mode runs when nothing is stored or when the old pattern was already verified in
		// this session.
		if (LocusPassWordView.isPasswordEmpty(this.getApplicationContext()) || isValidate ) {
			if (isFirstTime) {
				this.firstPassword = password;
				lockView.reset();
				notifyView.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.NORMAL_TEXT_COLOR, ScreenUnlockActivity.normal_color)));
				notifyView.setText("再次绘制解锁图案！");
				resetBtn.setVisibility(View.VISIBLE);
				isFirstTime = false;
			} else {
				if (this.firstPassword.equals(password)) {
					try {
					  // Only the MD5 hex digest is handed over for storage. If this throws,
					  // setResult and finish are skipped, and the activity stays open at the
					  // confirmation step.
					  lockView.resetPassWord(MD5.hexDigest(this.firstPassword),dataParam);
					  Intent intent = new Intent();
					  intent.putExtra("dataParam", dataParam);
					  setResult(SCREEN_LOCK, intent);
					  this.finish();
          } catch (Exception e) {
            Log.w(tag, e.getMessage(), e);
          }
				} else {
					notifyView.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.ERRO_TEXT_COLOR, ScreenUnlockActivity.erro_color)));
					notifyView.setText("与上次绘制不一致，请重新绘制！");
					// firstPassword is kept, so the user can retry the confirmation; only the
					// reset button discards it.
					lockView.markError();
				}
			}
		} else {
			// A wrong guess leaves isValidate false, so the next drawing is checked against the
			// stored pattern again.
			if (lockView.verifyPassword(password)) {
				notifyView.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.NORMAL_TEXT_COLOR, ScreenUnlockActivity.normal_color)));
				notifyView.setText("绘制解锁图案！");
				lockView.reset();
				isValidate = true;
			} else {
				isValidate = false;
				notifyView.setTextColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.ERRO_TEXT_COLOR, ScreenUnlockActivity.erro_color)));
				Toast.makeText(this, "解锁图案错误，请重新输入！", Toast.LENGTH_SHORT).show();
				lockView.markError();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reset_btn) {
			// Returns to the capture step while leaving isValidate unchanged, so the old pattern
			// does not have to be verified again.
			isFirstTime = true;
			notifyView.setText("绘制解锁图案！");
			resetBtn.setVisibility(View.INVISIBLE);
			this.firstPassword = null;
		}

	}

}
