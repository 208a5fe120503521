// Stand-in for achartengine 1.1.0: draws background and title; subclasses draw plain shapes.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.DefaultRenderer;

public abstract class AbstractChart {
    protected final DefaultRenderer renderer;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected AbstractChart(DefaultRenderer renderer) {
        this.renderer = renderer;
    }

    public void draw(Canvas canvas, int width, int height) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        int top = 0;
        if (renderer.getChartTitle() != null) {
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getChartTitleTextSize());
            top = (int) renderer.getChartTitleTextSize() + 4;
            canvas.drawText(renderer.getChartTitle(), 4, top, paint);
        }
        drawChart(canvas, 0, top, width, height);
    }

    protected abstract void drawChart(Canvas canvas, int left, int top, int right, int bottom);
}
