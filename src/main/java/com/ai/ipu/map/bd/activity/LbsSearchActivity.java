/*
 * Shows a Baidu map from the activity_lbs layout and forwards the activity's resume, pause and
 * destroy calls to it. Its three search buttons are looked up and hidden but given no listeners.
 */
package com.ai.ipu.map.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ai.ipu.map.bd.R;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

public class LbsSearchActivity extends Activity {
	
	// 控件
	MapView mMapView;
	BaiduMap mBaiduMap;
	Button btnCity, btnNearby, btnBounds;
	EditText etKeyword;
	
	// 传递过来的参数
	Intent intent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs);
		// mMapView is looked up here, before initViews, because initViews looks up only the
		// buttons.
		mMapView = (MapView) findViewById(R.id.bdLbsMapView);
		initViews();
		mBaiduMap = mMapView.getMap();
	}

	/** 初始化界面控件 */
	private void initViews() {
		btnCity = (Button) findViewById(R.id.cityLbsSearch);
		btnNearby = (Button) findViewById(R.id.nearbyLbsSearch);
		btnBounds = (Button) findViewById(R.id.boundsLbsSearch);
		
		btnCity.setVisibility(View.GONE);
		btnNearby.setVisibility(View.GONE);
		btnBounds.setVisibility(View.GONE);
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
		mMapView.onDestroy();
		super.onDestroy();
	}

}
