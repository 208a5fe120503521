/*
 * Draws three sine-wave strokes across the view, each spanning two full periods over the width.
 * The second and third are shifted from the first by half and a quarter of a period. An animator
 * started on attach sweeps offset from 0 to 2π every PERIOD ms and invalidates the view, so onDraw
 * rebuilds the paths at the new phase and the waves scroll. Size and omega are read lazily in init
 * once layout reports a width. Default colors apply unless setColors was called first.
 */
package com.ai.ipu.mobile.ui.comp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 自定义波浪View
 *
 */
public class WaveView extends View {

    private Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path mPath1 = new Path();
    private Path mPath2 = new Path();
    private Path mPath3 = new Path();

    /**
     * Zero means not yet sized; onLayout and onWindowFocusChanged keep calling init until it is
     * nonzero.
     */
    private int mWaveLength;
    private int mWaveHeight;

    /**
     * Phase in radians, written by the animator on each frame.
     */
    private float offset;
    /**
     * 4π divided by the width, so x from 0 to the width covers two periods; a width of 400 gives
     * about 0.0314 rad per px.
     */
    private double omega;

    //横向采样步长
    private static final int DX = 20;
    //波动周期时间
    private static final long PERIOD = 1500;

    private ValueAnimator mValueAnimatior;

    /**
     * Keeps init from overwriting colors passed to setColors before the first layout.
     */
    private boolean mColorsSet;

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && mWaveLength == 0) {
            init();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mWaveLength == 0) {
            init();
        }
    }

    private void init() {
        mWaveLength = getWidth();
        mWaveHeight = getHeight();
        // At zero width omega stays 0, and each wave is drawn from the single point x = 0.
        if (mWaveLength != 0) {
            omega = 4 * Math.PI / mWaveLength;
        }

        mPaint1.setStyle(Paint.Style.STROKE);
        mPaint2.setStyle(Paint.Style.STROKE);
        mPaint3.setStyle(Paint.Style.STROKE);
        //设置波浪的颜色
        if (!mColorsSet) {
            mPaint1.setColor(0xff3F93F8);
            mPaint2.setColor(0xff999999);
            mPaint3.setColor(0xff888888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computePaths();
        canvas.drawPath(mPath1, mPaint1);
        canvas.drawPath(mPath2, mPaint2);
        canvas.drawPath(mPath3, mPaint3);
    }

    private void computePaths() {
        mPath1.reset();
        mPath2.reset();
        mPath3.reset();
        // Runs one step past the width so the last segment reaches the right edge; with width 400,
        // x takes 0, 20, … 400. y maps sin from -1..1 onto 0..height, so a sine of 1 lands on the
        // bottom edge.
        for (float x = 0; x < mWaveLength + DX; x += DX) {
            float scale1 = (float) Math.sin(x * omega + offset);
            float y = mWaveHeight * (1 + scale1) / 2;
            if (x == 0) {
                mPath1.moveTo(x, y);
            } else {
                mPath1.lineTo(x, y);
            }
        }
        for (float x = 0; x < mWaveLength + DX; x += DX) {
            // Adding π shifts this wave by half a period, making it the mirror image of the first.
            float scale = (float) Math.sin(x * omega + Math.PI + offset);
            float y = mWaveHeight * (1 + scale) / 2;
            if (x == 0) {
                mPath2.moveTo(x, y);
            } else {
                mPath2.lineTo(x, y);
            }
        }
        for (float x = 0; x < mWaveLength + DX; x += DX) {
            // Adding π/2 shifts this wave by a quarter period from the first.
            float scale = (float) Math.sin(x * omega + Math.PI / 2 + offset);
            float y = mWaveHeight * (1 + scale) / 2;
            if (x == 0) {
                mPath3.moveTo(x, y);
            } else {
                mPath3.lineTo(x, y);
            }
        }
    }

    /**
     * 设置波浪的颜色
     *
     * @param color1
     * @param color2
     * @param color3
     */
    public void setColors(int color1, int color2, int color3) {
        // The new colors show on the next draw, which the running animator requests every frame.
        mPaint1.setColor(color1);
        mPaint2.setColor(color2);
        mPaint3.setColor(color3);
        mColorsSet = true;
    }

    private void startAnimator() {
        // A new animator is created on each attach. The linear, endlessly repeating sweep grows
        // the phase evenly, and its jump from 2π back to 0 lands on the same point of the sine.
        mValueAnimatior = ValueAnimator.ofFloat(0f, (float) (2f * Math.PI));
        mValueAnimatior.setDuration(PERIOD);
        mValueAnimatior.setInterpolator(new LinearInterpolator());
        mValueAnimatior.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimatior.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimatior.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    /**
     * 停止动画
     */
    public void stopAnimator() {
        // Cancels only a running animator, so repeated calls or calls before attach do nothing.
        if (mValueAnimatior != null && mValueAnimatior.isRunning()) {
            mValueAnimatior.cancel();
        }
    }
}
