// Stand-in for Baidu's map SDK (not served): keeps overlays and map status; a tap on the view reaches the click listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.stub.PoiTable;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    /** Pixels around a marker or labelled place that still count as a tap on it. */
    private static final int TOUCH_SLOP = 24;
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    /** A bounds change asked before the view has a size is applied once it has one. */
    private MapStatusUpdate pendingBounds;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) myLocationData = data;
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public MapStatus getMapStatus() { return status; }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> found = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && bounds.contains(((Marker) o).getPosition())) found.add((Marker) o);
        }
        return found;
    }

    /** Without the engine there is no animation: the change applies at once. */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

    public void setMapStatus(MapStatusUpdate u) {
        if (u.bounds != null && view.getWidth() == 0) {
            pendingBounds = u;
            return;
        }
        LatLng target = u.target != null ? u.target : status.target;
        float zoom = Float.isNaN(u.zoom) ? status.zoom : u.zoom;
        if (u.bounds != null) {
            target = u.bounds.getCenter();
            double spanLat = u.bounds.northeast.latitude - u.bounds.southwest.latitude;
            double spanLng = u.bounds.northeast.longitude - u.bounds.southwest.longitude;
            if (view.getWidth() > 0 && (spanLat > 0 || spanLng > 0)) {
                double fit = Math.min(zoomFor(spanLng, view.getWidth()), zoomFor(spanLat, view.getHeight()));
                zoom = (float) Math.max(3, Math.min(21, fit));
            }
        }
        status = new MapStatus(target, zoom);
        view.invalidate();
    }

    void onSized() {
        if (pendingBounds != null) {
            MapStatusUpdate u = pendingBounds;
            pendingBounds = null;
            setMapStatus(u);
        }
    }

    private static double zoomFor(double spanDegrees, int pixels) {
        return spanDegrees <= 0 ? 21 : Math.log(360.0 * pixels / (256 * spanDegrees)) / Math.log(2);
    }

    /** Degrees per pixel at the current zoom (the plain 256-pixel world of web maps). */
    private double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, status.zoom));
    }

    LatLng fromScreen(float x, float y) {
        double d = degreesPerPixel();
        return new LatLng(status.target.latitude - (y - view.getHeight() / 2f) * d,
                status.target.longitude + (x - view.getWidth() / 2f) * d);
    }

    private boolean near(LatLng a, LatLng b) {
        double slop = TOUCH_SLOP * degreesPerPixel();
        return Math.abs(a.latitude - b.latitude) <= slop && Math.abs(a.longitude - b.longitude) <= slop;
    }

    /** A tap: the top-most marker under it, else a labelled place under it, else the bare map. */
    void tap(float x, float y) {
        LatLng point = fromScreen(x, y);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker && near(point, ((Marker) o).getPosition())) {
                if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) o)) return;
                break;
            }
        }
        if (mapClickListener == null) return;
        for (String[] row : PoiTable.rows()) {
            LatLng p = new LatLng(PoiTable.lat(row), PoiTable.lng(row));
            if (near(point, p)) {
                mapClickListener.onMapPoiClick(new MapPoi(row[PoiTable.NAME], p));
                return;
            }
        }
        mapClickListener.onMapClick(point);
    }
}
