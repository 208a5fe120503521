// Stand-in for achartengine 1.1.0: axes and bar settings of an XY chart.
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xMin, xMax, yMin, yMax, barSpacing;
    private int xLabels = 5, marginsColor, xLabelsColor;
    private String xTitle = "", yTitle = "";
    private boolean panX = true, panY = true;
    private final Map<Double, String> xTextLabels = new HashMap<>();
    private final Map<Integer, Integer> yLabelsColors = new HashMap<>();

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    /** As in 1.1.0, applies to every series renderer added so far. */
    public void setDisplayChartValues(boolean display) {
        for (SimpleSeriesRenderer r : seriesRenderers()) {
            r.setDisplayChartValues(display);
        }
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setXLabels(int labels) {
        xLabels = labels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        yLabelsColors.put(scale, color);
    }
}
