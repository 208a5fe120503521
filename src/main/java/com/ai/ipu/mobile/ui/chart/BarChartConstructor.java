/*
 * Turns an array of ChartElement into an achartengine bar chart. The constructor immediately sizes
 * the axes and builds a single-colour renderer and one series, and constructor(Context) then
 * creates a chart view from them. The title, axis title and label colour setters change the shared
 * renderer, so they belong before constructor. The array must hold at least one element, because
 * the series name reads the first element's unit.
 */
package com.ai.ipu.mobile.ui.chart;

import android.content.Context;
import android.view.View;

import com.ai.ipu.mobile.ui.chart.util.ColorCategory;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarChartConstructor{
    public static final double AXIS_MAX_NUM = 10d;
    private ChartElement[] chartElements;
    private XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dataset;
    private double xAxisMax;
    private double yAxisMax;

    public BarChartConstructor(ChartElement[] chartElements) {
        this.chartElements = chartElements;
        initialize();
    }

    private void initialize(){
        // Shows at most 10 axis units at once. For example, 3 elements give a range of 0.5 to 3.5,
        // while 12 elements are capped at 10 and the rest are reached by horizontal panning.
        xAxisMax = chartElements.length + 0.5;
        if(xAxisMax > AXIS_MAX_NUM) xAxisMax = AXIS_MAX_NUM;
        yAxisMax = 0d;
        for(ChartElement c : chartElements){
            if(c.getValue() > yAxisMax) yAxisMax = c.getValue();
        }
        // Adds one eighth of headroom for the value labels, so a maximum of 80 gives 90. If no
        // value is positive, the top stays 0.
        yAxisMax = yAxisMax + yAxisMax / 8;
        initRenderer();
        initDataset();
    }

    private void initRenderer(){
        renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(ColorCategory.SlateBlue.getColor());
        renderer.addSeriesRenderer(r);
        renderer.setMargins(new int[] {0, 20, 10, 0});
        renderer.setMarginsColor(0xFFFFFF);
        renderer.setZoomButtonsVisible(false);
        renderer.setChartTitleTextSize(30);
        renderer.setZoomEnabled(false);
        renderer.setDisplayChartValues(true);
        renderer.setLabelsTextSize(15);
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(xAxisMax);
        renderer.setYAxisMin(0d);
        renderer.setYAxisMax(yAxisMax);
        renderer.setShowGridY(false);
        renderer.setShowGridX(true);
        renderer.setBarSpacing(0.2);
        // Hides the numeric x labels so the text labels at 1..n stand alone. These positions match
        // the x values that CategorySeries.toXYSeries assigns.
        renderer.setXLabels(0);
        for(int i=0; i<chartElements.length; i++){
            renderer.addXTextLabel(i + 1, String.valueOf(chartElements[i].getCategory()));
        }
        renderer.setShowLegend(true);
        renderer.setLegendTextSize(15);
        // Pans along x only, which is how categories beyond the capped x range are reached.
        renderer.setPanEnabled(true, false);
        renderer.setApplyBackgroundColor(false);
        renderer.setBackgroundColor(0xFFFFFF);
    }

    private void initDataset(){
        dataset = new XYMultipleSeriesDataset();
        // The series name, shown in the legend, takes its unit from the first element only.
        CategorySeries series = new CategorySeries("单位:" + chartElements[0].getUnit());
        for (ChartElement c : chartElements) {
            series.add(c.getCategory(), c.getValue());
        }
        dataset.addSeries(series.toXYSeries());
    }

    public View constructor(Context context){
        return ChartFactory.getBarChartView(context, dataset, renderer,
                BarChart.Type.STACKED);
    }

    public BarChartConstructor setTitle(String title){
        renderer.setChartTitle(title);
        return this;
    }

    public BarChartConstructor setXTitle(String title){
        renderer.setXTitle(title);
        return this;
    }

    public BarChartConstructor setYTitle(String title){
        renderer.setYTitle(title);
        return this;
    }

    public BarChartConstructor setColor(int color){
        renderer.setLabelsColor(color);
        renderer.setXLabelsColor(color);
        renderer.setYLabelsColor(0, color);
        return this;
    }
}
