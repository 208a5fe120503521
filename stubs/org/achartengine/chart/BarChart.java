// Stand-in for achartengine 1.1.0: bars of the first series as plain rectangles.
package org.achartengine.chart;

import android.graphics.Canvas;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends AbstractChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset dataset;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(renderer);
        this.dataset = dataset;
    }

    @Override
    protected void drawChart(Canvas canvas, int left, int top, int right, int bottom) {
        XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) renderer;
        double xSpan = r.getXAxisMax() - r.getXAxisMin(), ySpan = r.getYAxisMax() - r.getYAxisMin();
        if (xSpan <= 0 || ySpan <= 0) {
            return;
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(r.getSeriesRendererAt(s).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - r.getXAxisMin()) / xSpan * (right - left));
                float y = (float) (bottom - (series.getY(i) - r.getYAxisMin()) / ySpan * (bottom - top));
                float half = (float) ((1 - r.getBarSpacing()) / 2 / xSpan * (right - left));
                canvas.drawRect(x - half, y, x + half, bottom, paint);
            }
        }
    }
}
