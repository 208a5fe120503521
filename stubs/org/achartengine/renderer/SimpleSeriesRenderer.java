// Stand-in for achartengine 1.1.0: the colour of one series.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;
    private boolean displayChartValues;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }
}
