/*
 * Shows a Baidu map and runs a POI search through BdPoiSearch, choosing the search from intent
 * extras each time the activity resumes. onCreate builds the search helper on the map and attaches
 * fixed sample searches to three hidden buttons. openSearch reads search_type from the launching
 * intent and dispatches to a city, nearby or bounds search. onDestroy releases the search helper
 * before the map.
 */
package com.ai.ipu.map.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ai.ipu.map.bd.R;
import com.ai.ipu.map.bd.search.BdPoiSearch;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class PoiSearchAcitivty extends Activity {
	
	// 控件
	MapView mMapView;
	BaiduMap mBaiduMap;
	Button btnCity, btnNearby, btnBounds;
	EditText etKeyword;
	
	// 检索
	BdPoiSearch mPoiSearch;
	
	// 传递过来的参数
	Intent intent;
	String keyword;//关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi);
		mMapView = (MapView) findViewById(R.id.bdPoiMapView);
		initViews();
		mBaiduMap = mMapView.getMap();
		// The search helper needs the map instance, so it is created after getMap and before
		// setUiListeners, whose handlers call it.
		mPoiSearch = new BdPoiSearch(this, mBaiduMap);
		
		setUiListeners();
	}

	/** 初始化界面控件 */
	private void initViews() {
		btnCity = (Button) findViewById(R.id.cityPoiSearch);
		btnNearby = (Button) findViewById(R.id.nearbyPoiSearch);
		btnBounds = (Button) findViewById(R.id.boundsPoiSearch);
		etKeyword = (EditText) findViewById(R.id.poikeyword);
		
		btnCity.setVisibility(View.GONE);
		btnNearby.setVisibility(View.GONE);
		btnBounds.setVisibility(View.GONE);
		etKeyword.setVisibility(View.GONE);
	}
	/** 设置监控 */
	private void setUiListeners(){
		// The keyword is read only once, here, so the button searches use whatever text the field
		// held when the activity was created.
		keyword = etKeyword.getText().toString();
		// 按城市检索
		btnCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 此地址暂时写死
				mPoiSearch.searchInCity(keyword, "长沙");
			}
		});
		// 按周边检索 
		btnNearby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LatLng latlng2 = new LatLng(39.922350, 116.380338); 
				mPoiSearch.searchNearBy(keyword, latlng2, 500);
			}
		});
		// 按区域检索
		btnBounds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LatLng latlng1 = new LatLng(39.922350, 116.380338); 
				LatLng latlng2 = new LatLng(39.947246, 116.414977); 
				// The builder spans both included points, giving the rectangle that has them as
				// opposite corners.
				LatLngBounds searchBound = new LatLngBounds.Builder().include(latlng1).include(latlng2).build();
				mPoiSearch.searchBound(keyword, searchBound);
			}
		});
	}
	
	/** 检索 */
	private void openSearch(){
		intent = getIntent();
		String searchType = intent.getStringExtra("search_type");
		String keyWord = intent.getStringExtra("keyword");
		// Started without a type (poiSearch): only the map is shown.
		if (searchType == null) return;
		// search_type is matched case-insensitively against CITY, NEARBY and BOUNDS; any other
		// value runs no search.
		if(searchType.equalsIgnoreCase("CITY")){
			// 按城市检索
			String city = intent.getStringExtra("city");
			mPoiSearch.searchInCity(keyWord, city);
		} else if(searchType.equalsIgnoreCase("NEARBY")){
			// 周边检索
			// 中心点经纬度
			Double center_lat = intent.getDoubleExtra("center_Latitude", 28.195300);
			Double center_lon = intent.getDoubleExtra("center_Longitude", 112.988600);
			LatLng latlng = new LatLng(center_lat, center_lon); 
			int radius = intent.getIntExtra("radius", 500);
			mPoiSearch.searchNearBy(keyWord, latlng, radius);
		} else if(searchType.equalsIgnoreCase("BOUNDS")){
			// 区域检索
			Double bounds_minlat = intent.getDoubleExtra("southWestLatlng_Latitude", 28.195300);
			Double bounds_minlon = intent.getDoubleExtra("southWestLatlng_Longitude", 112.988600);
			Double bounds_maxlat = intent.getDoubleExtra("northEaseLatlng_Latitude", 28.195300);
			Double bounds_maxlon = intent.getDoubleExtra("northEaseLatlng_Longitude", 112.988600);
			LatLng laMinLatLng = new LatLng(bounds_minlat, bounds_minlon);
			LatLng laMaxLatLng = new LatLng(bounds_maxlat, bounds_maxlon);
			LatLngBounds bounds = new LatLngBounds.Builder().include(laMinLatLng).include(laMaxLatLng).build();
			mPoiSearch.searchBound(keyWord, bounds);
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		// openSearch runs after the map has resumed, and on every resume, so returning to this
		// activity repeats the search.
		openSearch();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The search helper is released before the map view is destroyed.
		mPoiSearch.destoryPoi();
		mMapView.onDestroy();
		super.onDestroy();
	}

}
