/*
 * Holds one chart data point: a category label, its numeric value, an optional unit and a colour.
 */
package com.ai.ipu.mobile.ui.chart;

/**
 * 描述：图表元素
 */
public class ChartElement {
    private String category;
    private double value;
    private String unit;
    private String percentage;
    /**
     * Stays 0 until setColor is called. PieChartConstructor treats 0 as no colour and picks a
     * default one.
     */
    private int color;

    /**
     * With this constructor the unit stays null, which string concatenation in the pie labels
     * renders as the text null.
     */
    public ChartElement(String category, double value) {
        this.category = category;
        this.value = value;
    }

    public ChartElement(String category, double value, String unit) {
        this(category, value);
        this.unit = unit;
    }

    public String getCategory() {
        return category;
    }

    public double getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getPercentage() {
        return percentage;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
