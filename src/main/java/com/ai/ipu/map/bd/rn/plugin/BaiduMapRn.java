/*
 * Bridges React Native calls to BaiduMapFunc. Each public method receives the JavaScript arguments
 * as a ReadableArray. Methods whose target takes parameters convert that array to a JSONArray
 * first; the others ignore it. If conversion throws JSONException, the error is only printed,
 * BaiduMapFunc is not called and JavaScript gets no reply. Activity results reaching the plugin
 * are forwarded to BaiduMapFunc.callbackActivityResult.
 */
package com.ai.ipu.map.bd.rn.plugin;

import android.content.Intent;

import com.ai.ipu.map.bd.commonfunc.BaiduMapFunc;
import com.ai.ipu.mobile.rn.plugin.RnPlugin;
import com.ai.ipu.mobile.rn.util.RnJsonConvert;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

import org.json.JSONArray;
import org.json.JSONException;

public class BaiduMapRn extends RnPlugin {
	/**
	 * This field initializer runs after super(reactContext) returns, so getRnContext() is called
	 * once RnPlugin's constructor has finished. The second argument is null and the plugin itself
	 * is passed as the third.
	 */
	private BaiduMapFunc baiduMapFunc = new BaiduMapFunc(this.getRnContext(), null, this);

	public BaiduMapRn(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	/**
	 * @param data 定位请求
	 */
	public void bdLocation(ReadableArray data) {
		// The argument array is not read; bdLocation takes no parameters.
		baiduMapFunc.bdLocation();
	}

	/**
	 * @param data 打开百度地图定位(应用内)
	 */
	public void baiduMapLocation(ReadableArray data) {
		baiduMapFunc.baiduMapLocation();
	}

	/**
	 * @param data 定位请求
	 */
	public void bdPositon(ReadableArray data) {
		baiduMapFunc.bdPositon();
	}

	/**
	 * @param data 定位请求
	 */
	public void baiduMapPosition(ReadableArray data) {
		try {
			// If conversion fails, the catch below skips the delegate call entirely.
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			baiduMapFunc.baiduMapPosition(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data 绘制地图
	 */
	public void addPolygon(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			// Same pattern: the polygon points reach BaiduMapFunc only as converted JSON.
			baiduMapFunc.addPolygon(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data 点击地图
	 */
	public void clickBaiduMap(ReadableArray data) {
		// Argument ignored, as with the other parameterless delegates.
		baiduMapFunc.clickBaiduMap();
	}

	/**
	 * @param data poi 城市内检索
	 */
	public void poiCitySearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			// The JSON layout expected for city search is defined by BaiduMapFunc.poiCitySearch.
			baiduMapFunc.poiCitySearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data poi 周边检索(以某坐标为中心搜索)
	 */
	public void poiNearbySearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			baiduMapFunc.poiNearbySearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data poi 区域检索(以两坐标为对角线的区域内搜索)
	 */
	public void poiBoundsSearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			baiduMapFunc.poiBoundsSearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data poi 请求
	 */
	public void poiSearch(ReadableArray data) {
		baiduMapFunc.poiSearch();
	}

	/**
	 * @param data LBS 检区域搜索
	 */
	public void lbsLocalSearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			// The LBS searches follow the same convert-then-delegate pattern as the POI ones.
			baiduMapFunc.lbsLocalSearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data LBS 周边检索(以某坐标为中心搜索)
	 */
	public void lbsNearbySearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			baiduMapFunc.lbsNearbySearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data LBS 区域检索(以两坐标为对角线的区域内搜索)
	 */
	public void lbsBoundsSearch(ReadableArray data) {
		try {
			JSONArray jsonArray = RnJsonConvert.convertArrayToJson(data);
			baiduMapFunc.lbsBoundsSearch(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param data Lbs 请求
	 */
	public void lbsSearch(ReadableArray data) {
		baiduMapFunc.lbsSearch();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three values pass through unchanged.
		baiduMapFunc.callbackActivityResult(requestCode, resultCode, data);
	}
}
