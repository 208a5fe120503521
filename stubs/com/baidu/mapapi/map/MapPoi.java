// Stand-in for Baidu's map SDK (not served): a labelled place on the map that the user tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    private final String name;
    private final LatLng position;

    MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() { return name; }
    public LatLng getPosition() { return position; }
}
