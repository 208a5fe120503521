// Stand-in for Baidu's map SDK (not served): options of a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    BitmapDescriptor icon;
    LatLng position;
    int zIndex;
    boolean draggable;

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    /**
     * Stored only here, since markers cannot be dragged; in Baidu's view a draggable marker can be
     * moved by the user.
     */
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }

    @Override
    Overlay create() {
        if (position == null || icon == null) throw new IllegalStateException("marker position and icon can not be null");
        return new Marker(this);
    }
}
