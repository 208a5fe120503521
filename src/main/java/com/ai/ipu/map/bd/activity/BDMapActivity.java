/*
 * Shows a Baidu map and picks one behaviour from the launching intent's req_code extra: locate the
 * device, position the map over a list of points, draw a marker or polygon, or wait for a map tap
 * whose position is returned to the caller. onCreate connects the MapView to three helpers that
 * share one BaiduMap (MyBaiduLocation, MyBaiduOverlay and MapControl), then runs doMobileMapFunc
 * once. Location results come back through a callback into handleLocInfo, which moves the camera
 * and shows a report. In tap mode, the tap handler stores the gesture label, the point and any POI
 * in fields. callbarkClickMapResult then writes them into the intent, sets result code 1 and
 * finishes.
 */
package com.ai.ipu.map.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ai.ipu.map.bd.R;
import com.ai.ipu.map.bd.control.MapControl;
import com.ai.ipu.map.bd.location.MyBaiduLocation;
import com.ai.ipu.map.bd.overlay.MyBaiduOverlay;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BDMapActivity extends Activity implements View.OnClickListener{
	// 控件
	MapView mMapView;
	BaiduMap mBaiduMap;
	MyBaiduLocation mBdLocation;
	MyBaiduOverlay mOverlay;
	/**
	 * Built in onCreate from mBaiduMap and used only by req_code 130, to receive map taps.
	 */
	MapControl mMapControl;
	Button btnLocation, btnPointSin, btnPointMul, btnAddMarker, btnAddPolygon;
	// 定位
	boolean isFirstLoc = true;// 是否首次定位
	
	// 传递过来的参数
	Intent intent;
	/**
	 * Holds one of the two labels written by the tap handlers. callbarkClickMapResult and
	 * updateMapState compare it with the POI label to decide whether to add the POI name.
	 */
	private String gestureType;//记录手势类型
	private LatLng mCurrentPoint;//保存操作后的位置
	/**
	 * Set only by the POI tap handler, so it is read only when gestureType holds the POI label.
	 */
	private MapPoi mCurrentPoiPoint;//当前点击POI点
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised before setContentView because the layout inflated next contains
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bdmap);
        // initViews must run first because it assigns mMapView, which the next line and getMap
        // dereference.
        initViews();
		mMapView.onCreate(this, savedInstanceState);//在mMapView.onCreate(this, savedInstanceState);流程中将mMapView手动绑定到activity的生命周期
		
		// All three helpers below take this same map instance, so getMap has to come before their
		// construction.
		mBaiduMap = mMapView.getMap();
		
		// 初始化
		mBdLocation = new MyBaiduLocation(this, mBaiduMap);
		mOverlay = new MyBaiduOverlay(this, mBaiduMap);
		mMapControl = new MapControl(this, mBaiduMap);
		
		// 定位结果回调
		mBdLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
			@Override
			public void handleLocation(BDLocation location) {
				handleLocInfo(location);
			}
		});
		
		// doMobileMapFunc comes last because each of its branches calls the helpers or the
		// listener built above.
		setViewListener();// 设置控件监控
		doMobileMapFunc();// 移动端地图功能
	}

	/** 移动端地图相关功能 */
	private void doMobileMapFunc() {
		// 手机地图相关参数定义
		intent = getIntent(); 
		// 传递过来的请求码
		int reqCode = intent.getIntExtra("req_code", 100);
		
		// reqCode defaults to 100 when the extra is absent, so a plain launch starts location.
		// Codes other than 100, 110, 120 and 130 match no case and leave only the bare map.
		switch(reqCode){
			case 100:// 定位
				// This is the same stop-then-start pair the location button uses in onClick.
				mBdLocation.stopLocation();
				mBdLocation.startLocation();
				break;
			case 110:
			{
				// 定位多个点且自动适配缩放级别
				String mapData = intent.getStringExtra("loc_data");
				// loc_data arrives as a string and is parsed into a dataset. Each record supplies
				// Latitude and Longitude, which become one LatLng in record order.
				IDataset locDs = new DatasetList(mapData);
				ArrayList<LatLng> locLatLngList = new ArrayList<LatLng>();
				for(int i=0; i<locDs.size(); i++){
					IData tmpData = locDs.getData(i);
					double lat = tmpData.getDouble("Latitude");
					double lon = tmpData.getDouble("Longitude");
					LatLng tmpLoc = new LatLng(lat, lon);
					locLatLngList.add(tmpLoc);
				}
				// The whole list goes to positionMap together with zoom 14 in a single call, after
				// every record has been converted.
				mBdLocation.positionMap(locLatLngList, 14f);
				break;
			}
			case 120:// 覆盖物
			{
				String overlayData = intent.getStringExtra("polygon_data");
				IDataset locDs = new DatasetList(overlayData);
				// 获取到的覆盖物数据
				if(locDs.size() == 1){
					IData tmpData = locDs.getData(0);
					Double lat = tmpData.getDouble("Latitude");
					Double lon = tmpData.getDouble("Longitude");
					LatLng locLatLng = new LatLng(lat, lon);
					mOverlay.addMarker(locLatLng);
				} else {
					List<LatLng> posList = new ArrayList<LatLng>();
					for(int k=0; k<locDs.size(); k++){
						IData tmpData = locDs.getData(k);
						Double lat = tmpData.getDouble("Latitude");
						Double lon = tmpData.getDouble("Longitude");
						LatLng locLatLng = new LatLng(lat, lon);
						// 容器中保存位置
						posList.add(locLatLng);
					}
					// 绘制多边形
					mOverlay.drawPolygon(posList);
					// 适配缩放级别
					setMapZoom(14f);
				}
				break;}
			case 130:
				// 适配缩放级别
				setMapZoom(14f);
				// 获取地图交互绑定
				mMapControl.setMyOnClickMapListener(new MapControl.MyHandleOnClickMap() {
					
					@Override
					public void clickPoiMap(MapPoi poiMap) {
						// 点击地图回调
						gestureType = "点击POI位置";
						mCurrentPoiPoint = poiMap;
						// A POI tap also records its position, so lat and lon are in the result
						// for both kinds of tap.
						mCurrentPoint = poiMap.getPosition();
						callbarkClickMapResult();
					}
					
					@Override
					public void clickMap(LatLng point) {
						// 手势操作地图
						gestureType = "点击地图";
						mCurrentPoint = point;
						callbarkClickMapResult();
					}
				});
				break;
			}
	}

	/** 初始化界面控件 */
	private void initViews() {
		mMapView = (MapView) findViewById(R.id.bdMapView);
		btnLocation = (Button) findViewById(R.id.location);
		btnPointSin = (Button) findViewById(R.id.pointSin);
		btnPointMul = (Button) findViewById(R.id.pointMul);
		btnAddMarker = (Button) findViewById(R.id.addMarker);
		btnAddPolygon = (Button) findViewById(R.id.addPolygon);
		
		// All five test buttons start hidden. Their listeners are still attached, so onClick fires
		// only if a button is made visible.
		btnLocation.setVisibility(View.GONE);
		btnPointSin.setVisibility(View.GONE);
		btnPointMul.setVisibility(View.GONE);
		btnAddMarker.setVisibility(View.GONE);
		btnAddPolygon.setVisibility(View.GONE);
	}
	
	/** 设置监控 */
	private void setViewListener(){
		btnLocation.setOnClickListener(this);
		btnPointSin.setOnClickListener(this);
		btnPointMul.setOnClickListener(this);
		btnAddMarker.setOnClickListener(this);
		btnAddPolygon.setOnClickListener(this);
	}
	
	/** 设置地图缩放级别 */
	private void setMapZoom(float zoom){
		// zoomTo changes only the zoom level, animated; the map's centre stays where it is.
		MapStatusUpdate mapStateUpdate = MapStatusUpdateFactory.zoomTo(zoom);
		mBaiduMap.animateMapStatus(mapStateUpdate);
	}
	

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBdLocation.stopLocation();
		// The location layer is switched off and the view destroyed only after the location client
		// has been stopped.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Clearing mMapView lets handleLocInfo detect a callback that arrives after destruction:
		// it takes the null check and returns with a failure tip.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each button calls the same helpers as the req_code modes, but with fixed sample
		// coordinates instead of intent data.
		int id = v.getId();
		if (id == R.id.location) {
			mBdLocation.stopLocation();
			mBdLocation.startLocation();
		} else if (id == R.id.pointSin) {// 单点定位
			LatLng latlng = new LatLng(39.963175, 116.400244);
			mBdLocation.positionMap(latlng);
		} else if (id == R.id.pointMul) {
			LatLng latlng1 = new LatLng(39.963175, 116.400244); 
			LatLng latlng2 = new LatLng(39.942821, 116.369199); 
			LatLng latlng3 = new LatLng(39.939723, 116.425541); 
			LatLng latlng4 = new LatLng(39.906965, 116.401394);
			List<LatLng> latLng = new ArrayList<LatLng>();
			latLng.add(latlng1);
			latLng.add(latlng2);
			latLng.add(latlng3);
			latLng.add(latlng4);
			mBdLocation.positionMap(latLng, 14f);
		} else if (id == R.id.addMarker) {// 添加单个覆盖物
			LatLng locLatLng = new LatLng(39.963175, 116.400244);
			mOverlay.addMarker(locLatLng);
		} else if (id == R.id.addPolygon) {// 多边形覆盖物
			List<LatLng> posList = new ArrayList<LatLng>();
			LatLng pos1 = new LatLng(39.939230, 116.357428);
			LatLng pos2 = new LatLng(39.919230, 116.327428);
			LatLng pos3 = new LatLng(39.899230, 116.347428);
			LatLng pos4 = new LatLng(39.899230, 116.367428);
			LatLng pos5 = new LatLng(39.919230, 116.387428);
			posList.add(pos1);
			posList.add(pos2);
			posList.add(pos3);
			posList.add(pos4);
			posList.add(pos5);
			mOverlay.drawPolygon(posList);
		}
	}
	
	/**
	 * 处理定位信息
	 * @param location 定位信息
	 */
	private void handleLocInfo(BDLocation location){
		Log.i("location", "有接收到定位");
		// Receive Location
		if (location == null || mMapView == null){
			HintUtil.tip(this, "定位失败");
			return;
		}
		// Accuracy comes from the fix's radius. Direction is fixed at 100 rather than taken from
		// the device.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		if (isFirstLoc) {
			isFirstLoc = false;
		}
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		MapStatus.Builder builder = new MapStatus.Builder();
		// Every fix recentres the map on the reported point at zoom 18, animated.
		builder.target(ll).zoom(18.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		// Which fields the report adds depends on the location type. GPS fixes add speed,
		// satellites, altitude, direction and address. Network fixes add address and operators.
		// The listed error types add only a describe line, and any other type adds nothing here.
		if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());// 单位：公里每小时
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\nheight : ");
			sb.append(location.getAltitude());// 单位：米
			sb.append("\ndirection : ");
			sb.append(location.getDirection());// 单位度
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ndescribe : ");
			sb.append("gps定位成功");
		}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			// 运营商信息
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
			sb.append("\ndescribe : ");
			sb.append("网络定位成功");
		} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
			sb.append("\ndescribe : ");
			sb.append("离线定位成功，离线定位结果也是有效的");
		} else if (location.getLocType() == BDLocation.TypeServerError) {
			sb.append("\ndescribe : ");
			sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
			sb.append("\ndescribe : ");
			sb.append("网络不同导致定位失败，请检查网络是否通畅");
		} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
			sb.append("\ndescribe : ");
			sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		}
		// These lines are appended for every type, so even a failed fix shows the location
		// description and any POI list.
		sb.append("\nlocationdescribe : ");
		sb.append(location.getLocationDescribe());// 位置语义化信息
		List<Poi> list = location.getPoiList();// POI信息
		if (list != null) {
			sb.append("\npoilist size = : ");
			sb.append(list.size());
			for (Poi p : list) {
				sb.append("\npoi= : ");
				sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
			}
		}
		// The full report is shown as an alert, after the camera move has been started.
		HintUtil.alert(this, sb.toString()); 
	}
	
	/**
	 * 更新当前的地图状态
	 */
	private void updateMapState(){
		// With no stored point there is nothing to show, so no tip appears.
		if(mCurrentPoint == null){
			return;
		}
		StringBuilder currentPosition = new StringBuilder();
		currentPosition.append(gestureType + "\n");
		currentPosition.append(String.format("纬度:%f", mCurrentPoint.latitude)).append("\n");
		currentPosition.append(String.format("经度:%f", mCurrentPoint.longitude)); 
		// The landmark name line is added only for the POI label, the only case in which
		// mCurrentPoiPoint is set.
		if(gestureType.equalsIgnoreCase("点击POI位置")){
			currentPosition.append(String.format("\n地标名：%s", mCurrentPoiPoint.getName())); 
		}
		HintUtil.tip(this, currentPosition.toString());
	}
	
	/** 点击地图生成结果 */
	private void callbarkClickMapResult() {
		IData resultData = new DataMap();
		// With no point there is no result: the activity stays open and the intent is unchanged.
		if (mCurrentPoint == null) {
			return;
		}
		String lat = String.valueOf(mCurrentPoint.latitude);
		String lon = String.valueOf(mCurrentPoint.longitude);
		// Coordinates are stored as text from String.valueOf; for example, a latitude of 39.5 is
		// stored as "39.5".
		resultData.put("lat", lat);
		resultData.put("lon", lon);
		// 点击的是POI
		if (gestureType.equalsIgnoreCase("点击POI位置")) {
			// poiName comes from the stored POI. Afterwards the dataset's string form goes into
			// the launching intent under CLICKMAP_RESULT, which is returned with result code 1
			// before finish.
			resultData.put("poiName", mCurrentPoiPoint.getName());
		}
		// 将map结果放入回传参数中
		intent.putExtra("CLICKMAP_RESULT", resultData.toString());
		// 将会调用onActivityResult()方法进行回传结果捕捉
		this.setResult(1, intent);
		// 退出当前Activity
		this.finish();
	}
}
