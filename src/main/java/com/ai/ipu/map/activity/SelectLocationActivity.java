/*
 * Lets the user pick a point on an AMap 2D map by dragging it under a fixed centre pin, then
 * returns that point and its address to the caller. onCreate reads the intent extras, then builds
 * the map, the overlays and the listeners in that order. Once the map loads, the pin is placed and
 * the camera jumps either to the last stored fix or to the coordinates the caller supplied. When
 * IS_LOCATION is true, a single high-accuracy fix also moves the camera and is saved to shared
 * preferences. Tapping the pin reverse-geocodes the camera target, and confirming the dialog
 * finishes the activity with the result.
 */
package com.ai.ipu.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ai.ipu.map.R;
import com.ai.ipu.map.util.AMapUtil;
import com.ai.ipu.map.util.GaodeUtils;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 地址选择
 */
public class SelectLocationActivity extends Activity implements AMapLocationListener {

	private MapView mapView;
	private AMap aMap;
	private ProgressDialog progDialog = null;
	private GeocodeSearch geocoderSearch;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private long minTime = 20000;
	private float minDistance = 50;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Chooses the start mode: true uses device location and the stored last fix, false uses the
	 * INIT_LONGITUDE and INIT_LATITUDE extras.
	 */
	private boolean isLocation = true;
	private ImageView centerView;
	private double initLongitude = -1;
	private double initLatitude = -1;
	private int initScale = 16;	

	/**
	 * Runs after layout, when the map and pin widths and heights are known, so the pin can be
	 * centred here rather than in onCreate.
	 */
	AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		@Override
		public void onMapLoaded() {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerView.getLayoutParams();
			params.leftMargin = mapView.getWidth() / 2 - centerView.getWidth() / 2;
			// Subtracting the full pin height puts the pin's bottom edge on the map centre. For
			// example, a 1920 px map and an 80 px pin give topMargin 880, so the pin's bottom sits
			// at 960.
			params.topMargin = mapView.getHeight() / 2 - centerView.getHeight();
			centerView.setLayoutParams(params);

			if (isLocation) {				
				LatLng initlocation = historyLocation();
				if (initlocation != null)
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initlocation, initScale));
			} else {
				// -1 is the getDoubleExtra default and means "not supplied".
				if (initLongitude != -1 && initLatitude != -1) {
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initLatitude, initLongitude), initScale));
				}
			}
		}
	};
	/**
	 * Installed only when isLocation is true. The map calls activate to start positioning and
	 * deactivate to release the client.
	 */
	LocationSource locationSource = new LocationSource() {
		@Override
		public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
			mListener = onLocationChangedListener;
			// The null check keeps a second activate call from starting a second client while one
			// is still alive.
			if (mlocationClient == null) {
				mlocationClient = new AMapLocationClient(SelectLocationActivity.this);
				mLocationOption = new AMapLocationClientOption();
				mlocationClient.setLocationListener(SelectLocationActivity.this);
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// Requests a single fix. onLocationChanged then destroys the client after the
				// first success.
				mLocationOption.setOnceLocation(true);
				mlocationClient.setLocationOption(mLocationOption);
				mlocationClient.startLocation();
			}
		}

		@Override
		public void deactivate() {
			mListener = null;
			if (mlocationClient != null) {
				mlocationClient.stopLocation();
				mlocationClient.onDestroy();
			}
			// Nulling the client lets a later activate build a fresh one.
			mlocationClient = null;
		}
	};

	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			dismissDialog();
			// Only code 1000 is handled as success here. Every other code is passed to
			// GaodeUtils.showerror.
			if (rCode == 1000) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					final String addressName = result.getRegeocodeAddress().getFormatAddress();

					new ConfirmDialog(SelectLocationActivity.this, "确认地址", addressName) {

						@Override
						protected void okEvent() {
							IData data = new DataMap();
							// Reads the camera target when OK is pressed, which is the point under
							// the pin.
							LatLng latLng = aMap.getCameraPosition().target;
							data.put("Longitude", latLng.longitude);
							data.put("Latitude", latLng.latitude);
							data.put("LocationDesc", addressName);
							Intent intent = new Intent();
							// The caller receives result code 1 and the IData in string form under
							// CALLBACK_RESULT.
							intent.putExtra("CALLBACK_RESULT", data.toString());
							setResult(1, intent);
							finish();

						}
					}.show();

				} else {
					HintUtil.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else {
				GaodeUtils.showerror(SelectLocationActivity.this, rCode);
			}

		}

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			dismissDialog();
			if (rCode == 0) {
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					GeocodeAddress address = result.getGeocodeAddressList().get(0);
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
					String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:" + address.getFormatAddress();
					HintUtil.tip(SelectLocationActivity.this, addressName);
				} else {
					HintUtil.tip(SelectLocationActivity.this, R.string.no_result);
				}
			} else if (rCode == 27) {
				HintUtil.tip(SelectLocationActivity.this, R.string.error_network);
			} else if (rCode == 32) {
				HintUtil.tip(SelectLocationActivity.this, R.string.error_key);
			} else {
				String errorInfo = getString(R.string.error_other) + rCode;
				HintUtil.tip(SelectLocationActivity.this, errorInfo);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swaps the pin image while a finger is down on the map and restores it on release. The
		// event is still passed on so the map keeps panning.
		mapView = new MapView(this) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					centerView.setImageResource(R.drawable.map_target);
					break;
				case MotionEvent.ACTION_UP:
					centerView.setImageResource(R.drawable.map_click);
					break;
				default:
					break;
				}
				return super.dispatchTouchEvent(ev);
			}
		};
		// The MapView lifecycle calls (onCreate, onResume, onPause, onSaveInstanceState,
		// onDestroy) mirror the activity's.
		mapView.onCreate(savedInstanceState);
		setContentView(mapView);
		Intent intent = getIntent();
		if (intent != null) {
			isLocation = intent.getBooleanExtra("IS_LOCATION", true);
			initLongitude = intent.getDoubleExtra("INIT_LONGITUDE", -1);
			initLatitude = intent.getDoubleExtra("INIT_LATITUDE", -1);
			initScale = intent.getIntExtra("INIT_SCALE", 16);
		}		
		// setupMap must run first because initView and addListener both use aMap.
		setupMap();
		initView();
		addListener();
	}

	private void setupMap() {
		aMap = mapView.getMap();		
		if (isLocation) {
			aMap.setLocationSource(locationSource);
		}
		UiSettings settings = aMap.getUiSettings();
		settings.setMyLocationButtonEnabled(true);
		settings.setScaleControlsEnabled(true);
		// My-location is enabled even when no location source is set, so the button still appears
		// when isLocation is false.
		aMap.setMyLocationEnabled(true);
	}

	private void initView() {
		progDialog = new ProgressDialog(this);

		View locationView = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.STROKE);
				// Draws a small 8 by 2 px outline oval at the map centre, marking the exact point
				// that the pin's bottom edge touches.
				canvas.drawOval(new RectF(mapView.getWidth() / 2 - 4, mapView.getHeight() / 2 - 1, mapView.getWidth() / 2 + 4, mapView.getHeight() / 2 + 1),
						paint);
			}
		};
		mapView.addView(locationView);
		centerView = AMapUtil.createMarkImageView(this, R.drawable.map_click);
		mapView.addView(centerView);
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng latLng = aMap.getCameraPosition().target;
				LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
				// The tap reverse-geocodes the current camera centre, not the position of the tap
				// itself.
				queryAddress(point);
			}
		});
	}

	private void addListener() {
		aMap.setOnMapLoadedListener(mapLoadedListener);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}

	public void queryAddress(LatLonPoint latLonPoint) {
		showDialog();
		// Searches within 200 of the point using AMap coordinates. The answer arrives
		// asynchronously in onRegeocodeSearched, which dismisses the progress dialog.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// The user can back out of a slow lookup, but a tap outside the dialog does not close it.
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the location client before the map is destroyed, even if activate never ran,
		// because deactivate tolerates a null client.
		locationSource.deactivate();
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Both values are kept as strings under APP_RECORD and read back by historyLocation.
	 */
	private void storageLocation(double latitude, double longitude) {
		SharedPrefUtil.put("APP_RECORD", "Latitude", String.valueOf(latitude));
		SharedPrefUtil.put("APP_RECORD", "Longitude", String.valueOf(longitude));
	}

	private LatLng historyLocation() {
		// Returns null until a first successful fix has been stored, and the camera then keeps its
		// default position.
		String latitude = SharedPrefUtil.get("APP_RECORD", "Latitude", null);
		String longitude = SharedPrefUtil.get("APP_RECORD", "Longitude", null);
		if (latitude != null && longitude != null) {
			return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		} else {
			return null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			// The local named longitude holds the latitude, and latitude holds the longitude. Both
			// the LatLng and storageLocation therefore still receive latitude first.
			double longitude = aMapLocation.getLatitude();
			double latitude = aMapLocation.getLongitude();
			// Hands the fix to the map's location layer so the my-location marker is drawn.
			mListener.onLocationChanged(aMapLocation);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(longitude, latitude), initScale));
			storageLocation(longitude, latitude);
			if (mlocationClient != null) {
				// The fix was a one-shot request, so the client is destroyed here. With the field
				// set to null, the later deactivate in onDestroy skips it.
				mlocationClient.onDestroy();
				mlocationClient = null;
			}
		} else {
			// A null fix or a nonzero error code is only reported to the user. The client is kept,
			// and no stored location is written.
			String errorText = aMapLocation == null ? "定位失败"
					: "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
			HintUtil.tip(SelectLocationActivity.this, errorText);
		}
	}

}
