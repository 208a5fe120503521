/*
 * Gesture unlock screen. It inflates the shared lock layout, hides the reset button and listens to
 * the LocusPassWordView. Each completed gesture is checked against the stored password: a match
 * closes the screen with RESULT_OK, and a mismatch shows an error message and an error-coloured
 * trail.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.extend.R;

/**
 * 手势解锁: 绘制的图案与保存的手势密码一致时以RESULT_OK结束
 */
public class ScreenUnlockActivity extends Activity implements LocusPassWordView.OnCompleteListener {
    /** 默认颜色("#RRGGBB"),可由GESTURE_COLORS配置覆盖 */
    public static String bg_color = "#FFFFFF";
    /**
     * Public mutable statics; LocusPassWordView reads them as fallbacks when no colour is stored
     * under GESTURE_COLORS.
     */
    public static String normal_color = "#333333";
    public static String highlight_color = "#1E90FF";
    public static String erro_color = "#FF0000";

    private LocusPassWordView lockView;
    private TextView notifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.screenlock_reset_lock_layout, null);
        // Color.parseColor throws IllegalArgumentException if the stored or default string is not
        // a valid colour.
        view.setBackgroundColor(Color.parseColor(SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, LocusPassWordView.BG_COLOR, bg_color)));
        setContentView(view);
        notifyView = (TextView) findViewById(R.id.notify);
        notifyView.setText("请输入您设置的手势密码");
        findViewById(R.id.reset_btn).setVisibility(View.GONE);
        lockView = (LocusPassWordView) findViewById(R.id.lock_view);
        lockView.setOnCompleteListener(this);
    }

    @Override
    public void onComplete(String password) {
        if (lockView.verifyPassword(password)) {
            setResult(RESULT_OK);
            finish();
        } else {
            notifyView.setText("解锁图案错误，请重新输入！");
            // No result is set on failure; the activity stays open, and the next press clears the
            // error trail.
            lockView.markError();
        }
    }
}
