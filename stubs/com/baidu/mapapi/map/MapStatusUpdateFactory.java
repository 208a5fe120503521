// Stand-in for Baidu's map SDK (not served): makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(null, zoom, null); }
    public static MapStatusUpdate newMapStatus(MapStatus s) { return new MapStatusUpdate(s.target, s.zoom, null); }
    public static MapStatusUpdate newLatLngZoom(LatLng p, float zoom) { return new MapStatusUpdate(p, zoom, null); }
    public static MapStatusUpdate newLatLngBounds(LatLngBounds b) { return new MapStatusUpdate(null, Float.NaN, b); }
    public static MapStatusUpdate newLatLng(LatLng p) { return new MapStatusUpdate(p, Float.NaN, null); }
}
