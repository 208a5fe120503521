// Stand-in for achartengine 1.1.0: one plain arc per category.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
    private final CategorySeries dataset;

    public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
        super(renderer);
        this.dataset = dataset;
    }

    @Override
    protected void drawChart(Canvas canvas, int left, int top, int right, int bottom) {
        double total = 0;
        for (int i = 0; i < dataset.getItemCount(); i++) {
            total += dataset.getValue(i);
        }
        int size = Math.min(right - left, bottom - top);
        RectF oval = new RectF(left, top, left + size, top + size);
        float start = 0;
        for (int i = 0; i < dataset.getItemCount() && total > 0; i++) {
            float sweep = (float) (dataset.getValue(i) / total * 360);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
