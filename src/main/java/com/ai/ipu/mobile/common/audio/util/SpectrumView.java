/*
 * Draws a live bar-graph spectrum for an audio session. The constructor attaches an Android
 * Visualizer that delivers FFT bytes at half the maximum capture rate. The capture callback stores
 * the latest array and calls postInvalidate, and onDraw turns that array into BAR_COUNT bars. The
 * visualizer is disabled and released when the view leaves the window.
 */
package com.ai.ipu.mobile.common.audio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.view.View;

/**
 * 频谱视图: 跟随音频会话的Visualizer,把FFT数据画成柱状图
 */
public class SpectrumView extends View {
    private static final int BAR_COUNT = 32;

    private Visualizer visualizer;
    private byte[] fft;
    private final Paint paint = new Paint();

    public SpectrumView(Context context, int audioSessionId) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(0xFF00A0E9);
        visualizer = new Visualizer(audioSessionId);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }

            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                fft = bytes;
                postInvalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFF202020);
        // At least two bins must be present before anything is drawn; until the first capture
        // arrives, only the background is painted.
        if (fft == null || fft.length < 4) {
            return;
        }
        // fft[2k], fft[2k+1] 为第k个频点的实部和虚部
        int bins = fft.length / 2;
        // Groups bins per bar: a 1024-byte capture gives 512 bins and 16 per bar, and only the
        // first bin of each group is sampled.
        int perBar = Math.max(1, bins / BAR_COUNT);
        float barWidth = (float) getWidth() / BAR_COUNT;
        int height = getHeight();
        // The loop stops early when too few bins remain for another full group, so short captures
        // draw fewer than 32 bars.
        for (int bar = 0; bar < BAR_COUNT && (bar + 1) * perBar < bins; bar++) {
            // Indexing starts at 1 so that bar 0 samples bin 1 rather than bin 0.
            int k = 1 + bar * perBar;
            float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
            // The magnitude is scaled against 128 and capped at the view height, so a loud bin
            // fills the view but never overflows it.
            float barHeight = Math.min(height, magnitude / 128f * height);
            canvas.drawRect(bar * barWidth + 1, height - barHeight, (bar + 1) * barWidth - 1, height, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
}
