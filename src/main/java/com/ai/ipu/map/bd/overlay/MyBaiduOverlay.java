/*
 * Adds markers, polygons and ground overlays to one BaiduMap, and some of its methods also move
 * the camera. The coordinate-based methods build their own options, while the overloads taking
 * ready-made options only add them to the map. clear removes every overlay on the map, including
 * ones added through other classes.
 */
package com.ai.ipu.map.bd.overlay;

import android.content.Context;

import com.ai.ipu.map.bd.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * 
 * 百度地图上绘制图形，添加覆盖物
 */
public class MyBaiduOverlay {
	private Context context;
	private BaiduMap mBaiduMap;

	public MyBaiduOverlay(Context context, BaiduMap mBaiduMap) {
		this.context = context;
		this.mBaiduMap = mBaiduMap;
	}

	/**
	 * 
	 * 添加marker
	 * 
	 * @param latlng 经纬度
	 * @return Marker 对象
	 */
	public Marker addMarker(LatLng latlng) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// The marker is draggable, unlike the ones MyBaiduLocation.positionMap draws.
		OverlayOptions option = new MarkerOptions().position(latlng).icon(bitmap).zIndex(9).draggable(true);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(latlng).zoom(18.0f);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
		// The camera animation starts before the marker is added. The cast on the next line is
		// valid because MarkerOptions produces a Marker overlay.
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
		return (Marker) mBaiduMap.addOverlay(option);
	}

	/**
	 * 
	 * 添加Marker
	 * 
	 * @param markeroption MarkerOption对象
	 * @return 对象
	 */
	public Marker addMarker(MarkerOptions markeroption) {
		// The cast only holds because the argument is MarkerOptions; addOverLayToMap is the
		// untyped route.
		return (Marker) mBaiduMap.addOverlay(markeroption);
	}

	/**
	 * 
	 * 动态绘制多边形
	 * 
	 * @param latLngs 经纬度点
	 */
	public void drawPolygon(List<LatLng> latLngs) {
		// Draws a 5-pixel outline and a fill, both as ARGB colors with alpha 0xAA, so the map
		// shows through.
		OverlayOptions polygon = new PolygonOptions().points(latLngs).stroke(new Stroke(5, 0xAA00FF00))
				.fillColor(0xAAFFFF00);
		mBaiduMap.addOverlay(polygon);
		// 创建位置经纬度位置对象
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : latLngs) {
			builder.include(latLng);
		}
		// newLatLngBounds fits the camera so every vertex is visible, unlike positionMap's fixed
		// zoom.
		MapStatusUpdate m = MapStatusUpdateFactory.newLatLngBounds(builder.build());
		mBaiduMap.animateMapStatus(m);
	}

	/**
	 * 
	 * 绘制已经构建好的多边形
	 * 
	 * @param polygonOption 多边形参数
	 */
	public void drawPolygong(PolygonOptions polygonOption) {
		mBaiduMap.addOverlay(polygonOption);
	}

	/**
	 * 
	 * 绘制一个矩形边界
	 * 
	 * @param latLngBounds 矩形边界
	 */
	public void drawBounds(LatLngBounds latLngBounds) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ground_overlay);
		// A transparency of 0.8f lets the map show through the image that covers the rectangle.
		OverlayOptions groundOverlay = new GroundOverlayOptions().positionFromBounds(latLngBounds).image(bitmapDescriptor).transparency(0.8f);
		mBaiduMap.addOverlay(groundOverlay);
	}

	/**
	 * 
	 * 绘制一个矩形边界
	 * 
	 * @param groundOverlayOpt 已构建好的地面覆盖物参数
	 */
	public void drawBounds(GroundOverlayOptions groundOverlayOpt) {
		mBaiduMap.addOverlay(groundOverlayOpt);
	}

	public void clear() {
		// Guards against a null map; the other methods assume one was given.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}

	/**
	 * 
	 * 地图上绘制一个覆盖物
	 * 
	 * @param overLayOptions 参数
	 */
	public void addOverLayToMap(OverlayOptions overLayOptions) {
		mBaiduMap.addOverlay(overLayOptions);
	}

}
