/*
 * Builds an achartengine pie chart from ChartElement values. The constructor prepares one colour
 * renderer per element, in element order, plus an empty series. constructor(Context) then fills
 * the series and returns the chart view, and slices are matched to renderers by position.
 */
package com.ai.ipu.mobile.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ai.ipu.mobile.ui.chart.util.ColorCategory;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 描述： 饼图
 */

public class PieChartConstructor {
    private ChartElement[] chartElements;
    private CategorySeries series;
    private DefaultRenderer renderer;

    public PieChartConstructor(ChartElement[] chartElements) {
        this.chartElements = chartElements;
        initialize();
    }

    private void initialize(){
        initRenderer();
        initCategorySeries();
    }

    private void initRenderer(){
        renderer = new DefaultRenderer();
        renderer.setMargins(new int[] {0, 1, 0, 0});
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false);
        renderer.setInScroll(true);
        renderer.setChartTitleTextSize(30);
        renderer.setLabelsTextSize(15);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setShowLegend(true);
        renderer.setLegendTextSize(15);

        for (int i = 0; i < chartElements.length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            // A colour of 0 counts as unset and is replaced by the palette entry for that index.
            if(chartElements[i].getColor() == 0) r.setColor(ColorCategory.getDefaultColor(i));
            else r.setColor(chartElements[i].getColor());
            renderer.addSeriesRenderer(r);
        }
    }

    private void initCategorySeries(){
        series = new CategorySeries("");
    }

    public View constructor(Context context){
        // Cleared first so that repeated calls rebuild the same slices instead of appending
        // duplicates.
        series.clear();
        for (ChartElement c : chartElements) {
            double value = c.getValue();
            // For example, category Sales with value 12.5 and unit % gives the label Sales
            // (12.5%).
            series.add(c.getCategory() + " (" + c.getValue() + c.getUnit() + ")", value);
        }
        return ChartFactory.getPieChartView(context, series, renderer);
    }

    public DefaultRenderer getRenderer() {
        return renderer;
    }

    public PieChartConstructor setTitle(String title){
        renderer.setChartTitle(title);
        return this;
    }
}
