// Stand-in for achartengine 1.1.0: the chart-wide settings the ui.chart constructors set.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private String chartTitle;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private int labelsColor = Color.LTGRAY;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private boolean showLegend = true, showGridX, showGridY, zoomEnabled = true, zoomButtonsVisible, inScroll;
    private int[] margins = {20, 30, 10, 20};

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    protected List<SimpleSeriesRenderer> seriesRenderers() {
        return renderers;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
