/*
 * Runs Baidu POI searches (in a city, around a point, inside bounds, or for one POI's detail) and
 * draws the results on a BaiduMap. Each search method records searchType, and the nearby and
 * bounds searches also keep their center, radius or bounds in fields. The asynchronous result
 * callback uses these to redraw the search area after clearing the map. Only one search's state is
 * held, so starting a new search before the previous result arrives overwrites it. Tapping a
 * result marker starts a detail search whose answer appears as a tip. Context must be an Activity,
 * since every tip casts it.
 */
package com.ai.ipu.map.bd.search;

import android.app.Activity;
import android.content.Context;

import com.ai.ipu.map.bd.R;
import com.ai.ipu.map.bd.overlay.PoiOverlay;
import com.ai.ipu.mobile.ui.HintUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import java.util.List;

/**
 * 
 * 百度地图Poi 搜索
 */
public class BdPoiSearch {
	private PoiSearch mPoisearch = null;
	private OnGetPoiSearchResultListener getPoiSearchResultListener;
	private Context context;
	private BaiduMap mBaiduMap = null;
	// 页数
	int pageIndex = 0;
	// 搜索类型
	int searchType;
	// 临时变量
	LatLngBounds bounds;

	// 临时变量
	LatLng center;
	// 临时变量
	int radius;

	public BdPoiSearch(Context context, BaiduMap mBaiduMap) {
		this.context = context;
		mPoisearch = PoiSearch.newInstance();
		this.mBaiduMap = mBaiduMap;
		getPoiSearchResultListener = new MyGetPoiResultListener();
		// One listener receives the results of every search made through this PoiSearch instance.
		mPoisearch.setOnGetPoiSearchResultListener(getPoiSearchResultListener);
	}

	/**
	 * 搜索回调函数
	 */
	public class MyGetPoiResultListener implements OnGetPoiSearchResultListener {

		public void onGetPoiResult(PoiResult result) {
			// A null result and RESULT_NOT_FOUND both show the same "not found" tip.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				HintUtil.tip((Activity) context, "未找到结果");
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clears the whole map, removing earlier results and search-area drawings before
				// the new ones are added.
				mBaiduMap.clear();
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				// Registering the overlay as the marker click listener is what makes
				// MyPoiOverlay.onPoiClick fire.
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result);
				overlay.addToMap();
				overlay.zoomToSpan();
				// 绘制搜索区域
				switch (searchType) {
					case 2:
						showNearByArea();
						break;
					case 3:
						showBounds();
						break;
					default:
						break;
				}

				return;
			}

			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				// 当输入关键字在本市没有找到，但在其他市找到时，返回包含该关键字信息的城市列表
				String strInfo = "在";
				// With suggested cities A and B, the tip reads "在A,B," including the trailing
				// comma. Error codes other than the ones handled here show nothing.
				for (CityInfo cityInfo : result.getSuggestCityList()) {
					strInfo += cityInfo.city;
					strInfo += ",";
				}
				HintUtil.tip((Activity) context, strInfo);
			}
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				HintUtil.tip((Activity) context, "未找到结果");
			}
			else {
				// Shows the detail as "name: address".
				HintUtil.tip((Activity) context, result.getName() + ": " + result.getAddress());
			}
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
		}

		/**
		 * 
		 * poi详情
		 * 
		 * @param poiDetailResult 详情检索结果
		 */
		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
			if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
				HintUtil.tip((Activity) context, "未找到结果");
			}
			else {
				List<PoiDetailInfo> poiDetailInfoList = poiDetailResult.getPoiDetailInfoList();
				// Only the first entry of the detail list is shown.
				HintUtil.tip((Activity) context,
						poiDetailInfoList.get(0).getName() + ": " + poiDetailInfoList.get(0).getAddress());
			}
		}
	}

	/**
	 * 
	 * POI 城市内搜索
	 * 
	 * @param keyword 关键词
	 * @param city 城市
	 */
	public void searchInCity(String keyword, String city) {
		// 搜索类型
		searchType = 1;
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(city).keyword(keyword).pageNum(pageIndex);
		mPoisearch.searchInCity(option);
	}

	/**
	 * 
	 * 附近搜索
	 * 
	 * @param keyword 关键词
	 * @param center 定位中心点
	 * @param radius 范围半径
	 */
	public void searchNearBy(String keyword, LatLng center, int radius) {
		// 搜索类型
		searchType = 2;
		// Stored for showNearByArea, which runs later in the result callback.
		this.center = center;
		this.radius = radius;
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		// Results are sorted nearest first, within the radius around center.
		option.keyword(keyword).location(center).radius(radius).sortType(PoiSortType.distance_from_near_to_far).pageNum(pageIndex);
		mPoisearch.searchNearby(option);
	}

	/**
	 * 
	 * 区域检索
	 * 
	 * @param keyword 关键词
	 * @param bound 地图范围（定位边界）
	 */
	public void searchBound(String keyword, LatLngBounds bound) {
		// 搜索类型
		searchType = 3;
		// Kept for showBounds, which the callback calls when searchType is 3.
		this.bounds = bound;
		PoiBoundSearchOption option = new PoiBoundSearchOption();
		option.keyword(keyword).bound(bound).pageNum(pageIndex);
		mPoisearch.searchInBound(option);
	}

	/**
	 * poi详情
	 */
	public void searchDetail() {
		// 搜索类型
		searchType = 4;
		PoiDetailSearchOption option = new PoiDetailSearchOption();
		mPoisearch.searchPoiDetail(option);
	}

	/**
	 * 
	 * 释放资源
	 */
	public void destoryPoi() {
		mPoisearch.destroy();
	}

	/**
	 * 
	 * 搜索范围为定位点，半径为radius的圆
	 */
	public void showNearByArea() {
		BitmapDescriptor centerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		// Marks the search center, then draws the circle of the search radius around it.
		MarkerOptions ooMarker = new MarkerOptions().icon(centerBitmap).position(center);
		mBaiduMap.addOverlay(ooMarker);

		CircleOptions ooCircle = new CircleOptions().fillColor(0xCCCCCC00).center(center).stroke(new Stroke(5, 0xFFFF00FF)).radius(radius);
		mBaiduMap.addOverlay(ooCircle);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(center);
		// newLatLng moves only the center, so the zoom set by zoomToSpan stays. The change is
		// immediate, not animated.
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * 
	 * 显示地图上搜索范围
	 */
	public void showBounds() {
		BitmapDescriptor bdGroundOverlay = BitmapDescriptorFactory.fromResource(R.drawable.ground_overlay);
		GroundOverlayOptions ooGroundOverlay = new GroundOverlayOptions().positionFromBounds(bounds).image(bdGroundOverlay).transparency(0.8f);
		mBaiduMap.addOverlay(ooGroundOverlay);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
		// The descriptor is recycled after it has been handed to the overlay, so each call loads
		// the image again.
		bdGroundOverlay.recycle();
	}

	/**
	 * 
	 * POI 覆盖物，点击时检索该 POI 的详情
	 *
	 */
	public class MyPoiOverlay extends PoiOverlay {
		/**
		 * 构造函数
		 * 
		 * @param baiduMap 该 PoiOverlay 引用的 BaiduMap 对象
		 */
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index matches the marker's position in getAllPoi. The detail search is made by
			// uid, and its answer arrives in onGetPoiDetailResult.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			mPoisearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
			// Returning true marks the click as handled.
			return true;
		}
	}

}
