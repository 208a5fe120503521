/*
 * Nine-dot gesture pad. onSizeChanged lays the dots on a centred 3×3 grid, onTouchEvent collects
 * each dot the finger enters in order, and on lift the indices are joined into a digit string for
 * the OnCompleteListener. verifyPassword compares the MD5 of that string with the hash that
 * LoginUtil reads. Drawing colours come from the GESTURE_COLORS store, with ScreenUnlockActivity's
 * statics as defaults. The selected list and the error flag are shared between touch handling and
 * onDraw.
 */
package com.ai.ipu.mobile.common.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.util.LoginUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图: 手指划过的点按序号(0-8)连成密码串,抬起时交给OnCompleteListener
 */
public class LocusPassWordView extends View {
    /** 手势颜色的配置文件及其中的键 */
    public static final String GESTURE_COLORS = "GESTURE_COLORS";
    /**
     * Keys inside the GESTURE_COLORS store; each value must be a string that Color.parseColor
     * accepts.
     */
    public static final String BG_COLOR = "BG_COLOR";
    public static final String NORMAL_TEXT_COLOR = "NORMAL_TEXT_COLOR";
    public static final String HIGHLIGHT_TEXT_COLOR = "HIGHLIGHT_TEXT_COLOR";
    public static final String ERRO_TEXT_COLOR = "ERRO_TEXT_COLOR";

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    /**
     * Centre x and y of each dot, where index = row*3 + column; these stay all zero until the view
     * is first sized.
     */
    private final float[][] points = new float[9][2];
    /**
     * Dot indices in the order they were entered, with no repeats.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hit radius, a quarter of a cell; dots are drawn with half this radius.
     */
    private float radius;
    private float touchX, touchY;
    private boolean error;
    private OnCompleteListener listener;

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否还没有设置手势密码
     */
    public static boolean isPasswordEmpty(Context context) {
        // True when LoginUtil returns a zero-length string.
        return LoginUtil.getPassword(context).length() == 0;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * 清除已划的轨迹
     */
    public void reset() {
        selected.clear();
        error = false;
        invalidate();
    }

    /**
     * 以错误颜色显示当前轨迹,下次按下时清除
     */
    public void markError() {
        error = true;
        invalidate();
    }

    /**
     * 与保存的手势密码(MD5)比较
     */
    public boolean verifyPassword(String password) {
        // The gesture string, such as "0124", is hashed with MD5.hexDigest and compared exactly
        // with the stored hash, so both must use the same hex format and case.
        return MD5.hexDigest(password).equals(LoginUtil.getPassword(getContext()));
    }

    /**
     * 保存新的手势密码
     * @param md5 手势密码的MD5
     * @param dataParam 调用方的参数
     */
    public void resetPassWord(String md5, String dataParam) {
        // Writes the given hash under the key "password" in the LoginUtil.passfileName preference
        // file; commit writes synchronously.
        SharedPreferences.Editor editor = getContext().getSharedPreferences(LoginUtil.passfileName, Context.MODE_PRIVATE).edit();
        editor.putString("password", md5);
        editor.commit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Square grid sized by the shorter side and centred: 900×1200 gives cell 300, left 0, top
        // 150 and radius 75, which puts dot 4 (the centre) at (450, 600).
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            points[i][0] = left + cell * (i % 3) + cell / 2;
            points[i][1] = top + cell * (i / 3) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new press clears the previous trail and any error state before testing the touch
            // point.
            reset();
            hit();
            break;
        case MotionEvent.ACTION_MOVE:
            hit();
            break;
        case MotionEvent.ACTION_UP:
            hit();
            // A lift that touched no dot reports nothing.
            if (!selected.isEmpty() && listener != null) {
                StringBuilder password = new StringBuilder();
                for (Integer i : selected) {
                    // Indices 0 to 8 are single digits, so the string has one character per dot:
                    // the top row followed by the centre gives "0124".
                    password.append(i);
                }
                listener.onComplete(password.toString());
            }
            break;
        default:
            break;
        }
        invalidate();
        // Always consumes the event, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    private void hit() {
        for (int i = 0; i < 9; i++) {
            float dx = touchX - points[i][0], dy = touchY - points[i][1];
            // Circles of radius cell/4 whose centres are a cell apart never overlap, so a single
            // touch point adds at most one new dot.
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
                selected.add(i);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colours are read from preferences and parsed on every draw.
        int normal = color(NORMAL_TEXT_COLOR, ScreenUnlockActivity.normal_color);
        int line = error ? color(ERRO_TEXT_COLOR, ScreenUnlockActivity.erro_color)
                : color(HIGHLIGHT_TEXT_COLOR, ScreenUnlockActivity.highlight_color);
        paint.setStrokeWidth(radius / 6);
        for (int i = 0; i < 9; i++) {
            // Selected dots are filled in the line colour, which becomes the error colour after
            // markError; all other dots are outlined in the normal colour.
            paint.setStyle(selected.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selected.contains(i) ? line : normal);
            canvas.drawCircle(points[i][0], points[i][1], radius / 2, paint);
        }
        paint.setColor(line);
        // Joins consecutive selected dots in entry order.
        for (int i = 1; i < selected.size(); i++) {
            float[] a = points[selected.get(i - 1)], b = points[selected.get(i)];
            canvas.drawLine(a[0], a[1], b[0], b[1], paint);
        }
    }

    private int color(String key, String dflt) {
        // parseColor throws IllegalArgumentException on a malformed stored value.
        return Color.parseColor(SharedPrefUtil.get(GESTURE_COLORS, key, dflt));
    }
}
