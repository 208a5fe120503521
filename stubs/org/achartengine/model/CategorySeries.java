// Stand-in for achartengine 1.1.0: a titled list of (category, value) pairs.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public void clear() {
        categories.clear();
        values.clear();
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** The values at x = 1..n, as achartengine lays out category bars. */
    public XYSeries toXYSeries() {
        XYSeries xy = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            xy.add(i + 1, values.get(i));
        }
        return xy;
    }
}
