/*
 * Draws the latest waveform capture as a line across its width. setupVisualizerFxAndUi adds the
 * view to a layout and registers a Visualizer listener that passes each waveform buffer to
 * updateVisualizer. updateVisualizer stores the buffer and requests a redraw. onDraw then maps
 * each byte to a y coordinate and joins neighbouring samples with line segments. The stroke colour
 * is picked at random from a fixed list and changes every few frames.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;

/**
 * 音频播放可视化视图。该视图需要由 Visualizer 定时调用 updateVisualizer 更新音频波形图
 */
public class VisualizerView extends View {
    private byte[] mBytes;

    private float[] mPoints;

    private Rect mRect = new Rect();

    private Paint mPaint = new Paint();

    /**
     * Frame countdown: onDraw lowers it from 3, and at -1 picks a new colour and resets it, so the
     * colour changes on every fifth draw.
     */
    private int times = 3;

    private int[] colors = { 0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFF8b00FF };

    public VisualizerView(Context context) {
        super(context);

        init();
    }

    private void init() {
        mBytes = null;

        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
        // Math.random is below 1, so the index stays in 0..6, matching the seven colours.
        int position = (int) (Math.random() * 7);
        mPaint.setColor(colors[position]);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(0xffe5bcbc);

        // The countdown runs before the null check, so frames without data also advance it.
        if (times < 0) {
            int position = (int) (Math.random() * 7);
            mPaint.setColor(colors[position]);
            times = 3;
        } else
            times--;

        if (mBytes == null) {
            return;
        }

        // The array only grows, never shrinks; each segment takes four floats: x0, y0, x1, y1.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length - 1; i++) {
            // x spreads samples evenly in integer pixels; a width of 400 with 5 bytes gives x = 0,
            // 100, 200, 300, 400.
            mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
            // Adding 128 and casting back to byte shifts each sample by half the byte range. With
            // height 200, raw -128 becomes 0 and y 100; raw -1 becomes 127 and y = 100 + 12700/128
            // = 199; raw 0 becomes -128 and y 0.
            mPoints[i * 4 + 1] = mRect.height() / 2
                    + ((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
            mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = mRect.height() / 2
                    + ((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2)
                    / 128;
        }

        canvas.drawLines(mPoints, mPaint);
    }

    public static void setupVisualizerFxAndUi(ViewGroup mLayout,
            final VisualizerView view, Visualizer mVisualizer, float VISUALIZER_HEIGHT_DIP,
            Context context) {
        // The height converts dips to pixels: 100 dip at density 2.0 gives 200 px.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (VISUALIZER_HEIGHT_DIP * context.getResources().getDisplayMetrics().density)));
        mLayout.addView(view);

        // Uses the largest capture size the device supports, so each buffer carries the most
        // samples.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate, waveform data only and no FFT.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                            byte[] bytes, int samplingRate) {
                        view.updateVisualizer(bytes);
                    }

                    public void onFftDataCapture(Visualizer visualizer,
                            byte[] bytes, int samplingRate) {
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

}
