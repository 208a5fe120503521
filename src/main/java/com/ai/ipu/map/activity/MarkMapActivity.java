/*
 * Shows a 2D map with markers built from a dataset passed in the launching intent, frames them on
 * open and lets the user inspect or pick one. onCreate reads the bundle and adds the markers,
 * recording either a single point or a bounding box, which resetVisualArea then uses to move the
 * camera. Clicking a marker whose snippet is unknown starts an asynchronous reverse geocode; its
 * callback fills in the title and snippet and opens the info window. Markers whose ID is already
 * in allMarkerId just toggle their window. The custom info window can bounce the marker, recenters
 * the camera and, in select mode, returns the marker's data as the activity result.
 */
package com.ai.ipu.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.map.R;
import com.ai.ipu.map.util.AMapUtil;
import com.ai.ipu.map.util.GaodeUtils;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashSet;
import java.util.Set;

public class MarkMapActivity extends Activity {
    /**
     * Search radius in meters for the asynchronous reverse geocode started in getAddressAsyn.
     */
    private static final int radius = 1000;
    private MapView mapView;
    private AMap aMap;
    private LatLng singlePoint;
    private LatLngBounds bounds;
    /**
     * Last known camera zoom, kept in step by the camera change listener and resetVisualArea, so
     * that transferVisualArea can recenter without changing the zoom.
     */
    private float currentZoom;
    /**
     * Zoom level used when exactly one marker is shown, since that case has no bounds to fit.
     */
    private int defaultScale = 16;
    private ProgressDialog progDialog;
    private Marker currentMarker;
    private GeocodeSearch geocodeSearch;
    /**
     * Reused for every text measurement in render; its text size is reset before each measurement.
     */
    private Paint paint = new Paint();
    private boolean isSelect;
    private boolean isJump;
    private int screenWidth;
    /**
     * IDs of markers whose snippet is already known, either from the dataset or from a finished
     * reverse geocode; clicks on these markers skip the address lookup.
     */
    private Set<String> allMarkerId = new HashSet<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取MapView
        mapView = new MapView(this);
        setContentView(mapView);
        //创建地图
        mapView.onCreate(savedInstanceState);
        progDialog = new ProgressDialog(this);
        // Screen width in pixels, used by render to cap the info window at two thirds of it.
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        //初始化地图
        setupMap();
        //添加监听
        addListener();
        //添加标注
        Bundle bundle = this.getIntent().getBundleExtra("Mark_map_bundle");
        // Requires the caller to put a bundle under "Mark_map_bundle", as MainActivity.markMap
        // does; a missing flag defaults to false.
        isJump = bundle.getBoolean("MARK_IS_JUMP", false);
        isSelect = bundle.getBoolean("MARK_IS_SELECT", false);
        // addMarkers must run before resetVisualArea, because it records the singlePoint or the
        // bounds that resetVisualArea reads.
        IDataset dataset = new DatasetList(bundle.getString("MARK_DATA"));
        addMarkers(dataset);
        //重置视角
        resetVisualArea();
    }

    /**
     * 初始化地图参数
     */
    private void setupMap() {
        //初始化AMap对象
        aMap = mapView.getMap();
        //获取UI参数
        UiSettings uiSettings = aMap.getUiSettings();
        // aMap is fetched just above; addListener depends on it, so setupMap must run first.
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setCompassEnabled(true);//设置指南针
        //设置定位按钮
        uiSettings.setMyLocationButtonEnabled(true);
    }

    /**
     * 添加监听
     */
    private void addListener() {
        //添加地图视图变换监听
        aMap.setOnCameraChangeListener(cameraChangeListener);
        //添加InfoWindow监听
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        //添加覆盖物监听
        aMap.setOnMarkerClickListener(markerClickListener);
        //添加地图空白点的监听
        aMap.setOnMapClickListener(mapClickListener);
        //添加定位按钮的监听
        aMap.setLocationSource(locationSource);
        //地址解析
        geocodeSearch = new GeocodeSearch(this);
        // Reverse geocode results come back through geocodeSearchListener, which getAddressAsyn
        // relies on being registered here.
        geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);

    }

    /**
     * 根据传入的数据集添加标注
     *
     * @param dataset 标注的数据集
     */
    private void addMarkers(IDataset dataset) {
        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();//定义范围（可见区域）
        int row = dataset.size();
        for (int i = 0; i < row; i++) {
            IData data = dataset.getData(i);
            MarkerOptions options = new MarkerOptions();
            // Centers the icon on the coordinate rather than placing its bottom edge there.
            options.anchor(0.5f, 0.5f);
            options.draggable(false);
            // Each row must supply Latitude and Longitude; Icon, Title and Snippet are optional.
            LatLng latLng = new LatLng(data.getDouble("Latitude"), data.getDouble("Longitude"));
            options.position(latLng);
            // An Icon value of 0 selects the default target image, built as a view by AMapUtil.
            int iconRes = data.getInt("Icon");
            if (iconRes != 0) {
                options.icon(BitmapDescriptorFactory.fromResource(iconRes));
            } else {
                options.icon(BitmapDescriptorFactory.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_target)));
            }
            Marker marker = aMap.addMarker(options);
            String snippet = data.getString("Snippet");
            String title = data.getString("Title");
            if (title != null) marker.setTitle(title);
            if (snippet != null) {
                marker.setSnippet(snippet);
                // Only rows that carry a snippet count as resolved; markers without one get their
                // address looked up on the first click.
                allMarkerId.add(marker.getId());
            }
            latLngBounds.include(latLng);//把覆盖物放入可见范围内
        }
        //当只有一个点时，记录这个点的坐标，否则记录所有可见域
        if (dataset.size() == 1) {
            // With one row, the point is stored and bounds stays null, so resetVisualArea zooms to
            // that point at defaultScale. With three rows, for example, bounds covers all three
            // points.
            IData data = dataset.getData(0);
            singlePoint = new LatLng(data.getDouble("Latitude"), data.getDouble("Longitude"));
        } else {
            bounds = latLngBounds.build();
        }
    }

    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            CameraPosition position = cameraPosition;
            // Records the zoom on every camera move, so recentering for an info window keeps the
            // zoom the user chose.
            currentZoom = position.zoom;
        }

        @Override
        public void onCameraChangeFinish(CameraPosition arg0) {
        }
    };

    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        // Builds a new view each time a window opens: it fills the view via render, bounces the
        // marker when isJump is set, then animates the camera onto the marker.
        @Override
        public View getInfoWindow(final Marker marker) {
            //自定义View
            View infoWindow = getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
            render(marker, infoWindow);
            if (isJump) jumpPoint(marker);
            transferVisualArea(marker);
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            //不改变原有内容
            return null;
        }
    };

    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Stored before the lookup, because getAddressAsyn and the geocode callback both read
            // currentMarker.
            currentMarker = marker; //获取当前所点击的Marker
            if (!allMarkerId.contains(marker.getId())) {
                getAddressAsyn();
            } else {
                showInfoWindow(marker);
            }
            // Returning true marks the click as handled, so the map does not run its own default
            // marker handling.
            return true;
        }
    };

    AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // 点击地图空白处时隐藏 InfoWindow
            if (currentMarker != null && currentMarker.isInfoWindowShown()) {
                // Only the last clicked marker's window is hidden; other open windows are left as
                // they are.
                currentMarker.hideInfoWindow();
            }
        }
    };


    LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // The my-location button uses this source only to return the camera to the marker
            // area; no location is ever delivered to the listener.
            resetVisualArea();
        }

        @Override
        public void deactivate() {

        }
    };


    GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            //关闭进度条
            dismissDialog();
            //解析返回码
            if (rCode == 1000 && currentMarker != null) {
                //取出查询点的坐标
                RegeocodeQuery regeocodeQuery = result.getRegeocodeQuery();
                // The progress dialog was already closed above, whatever the outcome. The query
                // point is compared with the current marker, so a result that arrives after the
                // user has clicked another marker is dropped.
                LatLonPoint point = regeocodeQuery.getPoint();
                LatLng resultPoint = new LatLng(point.getLatitude(), point.getLongitude());
                //当前Marker位置
                LatLng markerPoint = currentMarker.getPosition();
                if (resultPoint.equals(markerPoint)) {
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    // The title is the province plus the city, and the snippet is the formatted
                    // address with that prefix cut off. For example, province P, city C and
                    // address "PC X Road" give title "PC" and snippet " X Road". This relies on
                    // the formatted address starting with the title.
                    String title = address.getProvince() + address.getCity();
                    String snippet = address.getFormatAddress().substring(title.length());
                    // A marker that already has a title from the dataset keeps it and gets the
                    // full address as its snippet.
                    if (currentMarker.getTitle() == null) {
                        currentMarker.setSnippet(snippet);
                        currentMarker.setTitle(title);
                    } else {
                        currentMarker.setSnippet(address.getFormatAddress());
                    }
                    // Marking the ID makes later clicks on this marker toggle its window instead
                    // of querying again.
                    allMarkerId.add(currentMarker.getId());
                    showInfoWindow(currentMarker);
                }
            } else {
                // Any other return code is passed to GaodeUtils.showerror for display.
                GaodeUtils.showerror(MarkMapActivity.this, rCode);
            }
        }
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };


    /**
     * 异步获取当前点的地址
     */
    public void getAddressAsyn() {
        //打开进度条
        showDialog();
        //获取当前点的坐标
        LatLng point = currentMarker.getPosition();
        //获取当前点对象
        LatLonPoint lp = new LatLonPoint(point.latitude, point.longitude);
        //获取搜索当前点周围1000米范围内的地理地址
        RegeocodeQuery query = new RegeocodeQuery(lp, radius, "autonavi");
        //异步搜索
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 显示infoWindow
     * @param marker 当前点
     */
    public void showInfoWindow(Marker marker) {
        // Toggles the window: a shown window is hidden and a hidden one is opened.
        if (marker.isInfoWindowShown()) marker.hideInfoWindow();
        else marker.showInfoWindow();
    }

    /**
     * 重置视图变换的范围
     */
    private void resetVisualArea() {
        // singlePoint is set only when the dataset had exactly one row; otherwise the bounds from
        // addMarkers are fitted with 8 px of padding.
        if (singlePoint != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(singlePoint, defaultScale);
            aMap.moveCamera(cameraUpdate);
            // currentZoom is set directly here; in the bounds branch, the camera change listener
            // updates it instead.
            currentZoom = defaultScale;
        } else {
            CameraUpdate cameraUpdateFactory = CameraUpdateFactory.newLatLngBounds(bounds, 8);
            aMap.moveCamera(cameraUpdateFactory);
        }
    }

    /**
     * 改变视角使指定点显示
     * @param marker 指定点
     */
    private void transferVisualArea(Marker marker) {
        // Uses currentZoom, so the camera moves to the marker without changing the zoom the user
        // is at.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom);
        aMap.animateCamera(cameraUpdate);//变更视角位置

    }

    /**
     * 自定义标注的样式
     * @param marker 标注点
     * @param window 标注的界面
     */
    public void render(Marker marker, View window) {
        // Title and snippet are copied only when set, so a null value leaves the layout's own text
        // in place.
        String title = marker.getTitle();
        String snippit = marker.getSnippet();
        TextView titleUi = ((TextView) window.findViewById(R.id.map_title));
        if (title != null) {
            titleUi.setText(title);
        }
        TextView snippetUi = ((TextView) window.findViewById(R.id.map_snippet));
        if (snippit != null) {
            snippetUi.setText(snippit);
        }

        // Each text is measured at its own view's text size, so the widths match what will be
        // drawn.
        paint.setTextSize(titleUi.getTextSize());
        float titleLen = paint.measureText(titleUi.getText().toString());
        paint.setTextSize(snippetUi.getTextSize());
        float snippitkLen = paint.measureText(snippetUi.getText().toString());
        // If either line is wider than two thirds of the screen, the content container is fixed at
        // that width; the multiplication comes before the integer division, so a 1080 px screen
        // gives 2160 / 3 = 720 px. The params object is changed in place.
        if (titleLen > screenWidth * 2 / 3 || snippitkLen > screenWidth * 2 / 3) {
            ViewGroup viewGroup = (LinearLayout) window.findViewById(R.id.map_content);
            ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
            params.width = screenWidth * 2 / 3;
        }

        // 弹窗添加确认按钮
        final ImageView comfirmBtn = (ImageView) window.findViewById(R.id.mapComfirmBtn);
        final LinearLayout layout = (LinearLayout) window.findViewById(R.id.map_layout);
        View line = window.findViewById(R.id.map_line);
        // In select mode, the window gets a background and a confirm button; otherwise the button
        // and its divider line are hidden.
        if (isSelect) {
            layout.setBackgroundResource(R.drawable.map_info_window_bg);
            comfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The touch listener handles the whole press itself. Down resets moveFlag and shows a
            // pressed background, any move marks the press as a drag, and up either clears the
            // background after a drag or returns the marker.
            comfirmBtn.setOnTouchListener(new View.OnTouchListener() {
                private boolean moveFlag;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            moveFlag = false;
                            comfirmBtn.setBackgroundResource(R.drawable.map_info_window_btn_bg);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveFlag = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (moveFlag) {
                                comfirmBtn.setBackgroundResource(0);
                            } else {
                                LatLng point = marker.getPosition();
                                Intent intent = new Intent();
                                intent.putExtra("Title", marker.getTitle());
                                intent.putExtra("Snippet", marker.getSnippet());
                                intent.putExtra("Longitude", point.longitude);
                                intent.putExtra("Latitude", point.latitude);
                                // The result uses code 1 with Title, Snippet, Longitude and
                                // Latitude extras, and finish then closes the map.
                                setResult(1, intent);
                                finish();
                            }
                            break;
                    }
                    return true;
                }
            });
        } else {
            comfirmBtn.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * 实现标注点的跳动效果
     * @param marker 标注点
     */
    public void jumpPoint(final Marker marker) {
        // The Handler posts to the thread that calls jumpPoint, so every animation frame runs
        // there.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatlng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatlng);
        // The start point is the marker moved 100 px up on screen and converted back to map
        // coordinates, so the marker drops from above.
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        // The drop lasts 1500 ms, and the bounce interpolator shapes its motion.
        final long duration = 1500;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float input = Math.min(1f, (float) elapsed / duration);
                // Once the elapsed time reaches the duration, t is pinned to 1, so the marker ends
                // exactly on its real position.
                float t = input >= 1f ? 1f : interpolator.getInterpolation(input);
                // Linear blend from the start point (t = 0) to the marker (t = 1); for example, t
                // = 0.5 puts the marker halfway between them.
                double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();// 刷新地图
                if (t < 1.0) {
                    // Schedules the next frame 16 ms later, until t reaches 1.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * 显示进度条
     */
    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // The back key can cancel the dialog, but a tap outside it cannot.
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void dismissDialog() {
        // The null check lets this run from onDestroy and from the geocode callback alike.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView must receive each lifecycle call this activity gets; the overrides below
        // forward the others in the same way.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // The dialog is dismissed before teardown so that it does not outlive the activity's
        // window.
        dismissDialog();
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 获取当前针的地址
     * @param marker 当前点
     */
    private void getAddress(Marker marker) {
        // Synchronous counterpart of getAddressAsyn: it waits on getFromLocation and skips markers
        // already in allMarkerId. On success it stores the full address as the snippet and marks
        // the ID; on AMapException it shows a toast.
        LatLng point = marker.getPosition();
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        // Uses the same 1000 m radius and coordinate type as getAddressAsyn.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, "autonavi");
        if (!allMarkerId.contains(marker.getId())) {
            try {
                RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(query);
                marker.setSnippet(regeocodeAddress.getFormatAddress());
                allMarkerId.add(marker.getId());
            } catch (AMapException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "街道信息获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
