// Stand-in for Baidu's map SDK (not served): options of a circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stored only: addOverlay yields a plain Overlay, no Circle.
 */
public final class CircleOptions extends OverlayOptions {
    int fillColor;
    LatLng center;
    Stroke stroke;
    int radius;

    public CircleOptions fillColor(int fillColor) { this.fillColor = fillColor; return this; }
    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions stroke(Stroke stroke) { this.stroke = stroke; return this; }
    public CircleOptions radius(int radius) { this.radius = radius; return this; }
}
