/*
 * Wraps a Baidu LocationClient set up for bd09ll coordinates with GPS, address and nearby POI
 * list, and passes each non-null fix to a HandleLocationInfo that the caller supplies. Register
 * the handler with setHandleLocation before startLocation, because the listener calls it as soon
 * as a fix arrives. The two-argument constructor also binds a BaiduMap and turns on its
 * my-location layer. The positionMap methods draw markers on that map and move its camera, so they
 * need that constructor.
 */
package com.ai.ipu.map.bd.location;

import android.content.Context;

import com.ai.ipu.map.bd.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class MyBaiduLocation {
	LocationClient mLocationClient;
	private Context context;
	private BaiduMap mBaiduMap;
	private BDLocation mLocation;
	private HandleLocationInfo handleLocationInfo;
	/**
	 * 百度地图定位参数
	 */
	LocationClientOption option;

	public MyBaiduLocation(Context context) {
		this.context = context;
		mLocationClient = new LocationClient(context);
		// initLocOption applies the option to mLocationClient, so the client must be created
		// first.
		initLocOption();
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public MyBaiduLocation(Context context, BaiduMap mBaiduMap) {
		this(context);
		this.mBaiduMap = mBaiduMap;
		// Enables the map's my-location layer; the other constructor leaves mBaiduMap null.
		mBaiduMap.setMyLocationEnabled(true);
	}

	public void initLocOption() {
		option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		// A 10 ms span is below the SDK's 1000 ms minimum for periodic requests, so the client
		// starts in single-shot mode until circulateLocation sets a real interval.
		option.setScanSpan(10);
		option.setIsNeedLocationPoiList(true);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

	}

	public void startLocation() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * Changes the interval only when the flag is true, reusing the stored option so GPS and
	 * address settings stay as they are. For example, circulateLocation(true, 5000) applies a 5000
	 * ms span and returns true, while circulateLocation(false, 5000) changes nothing and returns
	 * false.
	 */
	public boolean circulateLocation(boolean circulateLocation, int scanSpan) {
		if (circulateLocation) {
			option.setScanSpan(scanSpan);
			mLocationClient.setLocOption(option);
			return true;
		}
		return false;
	}

	/**
	 * 监听函数，有新位置的时候，交给定位回调处理
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Keeps the latest fix before handing it on.
			mLocation = location;
			handleLocationInfo.handleLocation(mLocation);
		}

	}

	/**
	 * 
	 * 定位回调处理 包括单次定位和循环定位
	 *
	 */
	public interface HandleLocationInfo {
		void handleLocation(BDLocation mLocation);
	}

	public void setHandleLocation(HandleLocationInfo handleLocationInfo) {
		this.handleLocationInfo = handleLocationInfo;
	}

	/**
	 * 
	 * 标记位置并移动到某个点
	 * 
	 * @param latlng 点位
	 */
	public void positionMap(LatLng latlng) {
		MapStatus.Builder builder = new MapStatus.Builder();
		// Centers on the point at a fixed street-level zoom of 18.
		builder.target(latlng).zoom(18.0f);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		MarkerOptions option = new MarkerOptions().icon(bitmap).position(latlng).zIndex(9);
		// Each call adds a new marker and leaves earlier ones on the map; MyBaiduOverlay.clear
		// removes them.
		mBaiduMap.addOverlay(option);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}

	/**
	 * 
	 * 标记位置并移动到某个点
	 * 
	 * @param latlngs 点位数据
	 * @param zoom 放大倍数
	 */
	public void positionMap(List<LatLng> latlngs, float zoom) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Drops one marker per point and widens the bounds to include it.
		for (LatLng points : latlngs) {
			MarkerOptions option = new MarkerOptions().icon(bitmap).position(points).zIndex(9);
			mBaiduMap.addOverlay(option);
			builder.include(points);
		}
		LatLngBounds bounds = builder.build();

		// Centers on the middle of the bounds at the caller's zoom rather than fitting them, so
		// outlying points can fall off screen. For example, points (30,120) and (32,122) center
		// the map on (31,121).
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
	}
}
