/*
 * Draws a Baidu map POI search result as markers and maps marker clicks back to POIs. setData
 * stores the result, addToMap adds one marker for each POI that has a location and records its
 * index in the parallel lists, and zoomToSpan fits the view to those markers. onMarkerClick turns
 * a clicked marker into onPoiClick(index). The class implements the click listener but does not
 * register itself; the caller must set it on the map.
 */
package com.ai.ipu.map.bd.overlay;

import com.ai.ipu.map.bd.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 检索结果的覆盖物：每个 POI 一个标注；点击标注时以它在结果中的序号回调 onPoiClick
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap mBaiduMap;
    private PoiResult mPoiResult;
    /** 已加到地图上的标注，及各自在 getAllPoi() 中的序号 */
    private final List<Marker> markers = new ArrayList<Marker>();
    /**
     * indexes.get(k) is the getAllPoi position of markers.get(k). Example: POIs [A without
     * location, B, C] give markers [mB, mC] and indexes [1, 2].
     */
    private final List<Integer> indexes = new ArrayList<Integer>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    /**
     * 将有坐标的 POI 逐个标在地图上
     */
    public void addToMap() {
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return;
        }
        List<PoiInfo> pois = mPoiResult.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            // A POI without coordinates gets no marker, so marker positions and POI positions can
            // differ.
            if (pois.get(i).location == null) {
                continue;
            }
            MarkerOptions option = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                    .position(pois.get(i).location).zIndex(10);
            // Nothing here clears the lists or removes earlier markers, so each call to addToMap
            // adds another set.
            markers.add((Marker) mBaiduMap.addOverlay(option));
            indexes.add(i);
        }
    }

    /**
     * 缩放地图，使所有标注都在视野内
     */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        // Does nothing if addToMap placed no markers.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * 点击某个 POI 标注，子类覆写
     *
     * @param index 该 POI 在 getAllPoi() 中的序号
     * @return 是否处理了点击
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int at = markers.indexOf(marker);
        // A marker from outside this overlay gives -1 and returns false, letting other handlers
        // act; the && check prevents indexes.get(-1).
        return at >= 0 && onPoiClick(indexes.get(at));
    }
}
