// Stand-in for achartengine 1.1.0 (not served by any registry): the factory calls of com.ai.ipu.mobile.ui.chart.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        check(dataset != null && renderer != null && dataset.getSeriesCount() == renderer.getSeriesRendererCount());
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        check(dataset != null && renderer != null && dataset.getItemCount() == renderer.getSeriesRendererCount());
        return new GraphicalView(context, new PieChart(dataset, renderer));
    }

    private static void check(boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
        }
    }
}
