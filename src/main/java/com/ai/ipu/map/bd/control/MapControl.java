/*
 * Wraps a BaiduMap so that a caller receives map taps through the small MyHandleOnClickMap
 * interface. setMyOnClickMapListener installs one OnMapClickListener that forwards POI taps to
 * clickPoiMap and plain taps to clickMap.
 */
package com.ai.ipu.map.bd.control;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

public class MapControl {
    private Context context;
    private BaiduMap mBaiduMap;

    private MyHandleOnClickMap mHandleOnClickMap;

    public MapControl(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.mBaiduMap = baiduMap;
    }

    public void setMyOnClickMapListener(final MyHandleOnClickMap handleOnClickMap) {

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapPoiClick(MapPoi poi) {
                handleOnClickMap.clickPoiMap(poi);
            }

            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                handleOnClickMap.clickMap(point);

            }
        });

    }

    /**
     * Receives the two kinds of tap that setMyOnClickMapListener forwards; callers implement both
     * methods.
     */
    public interface MyHandleOnClickMap {

        void clickPoiMap(MapPoi poi);

        void clickMap(LatLng point);
    }
}
