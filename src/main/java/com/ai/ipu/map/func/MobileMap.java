/*
 * Exposes map features to script callers as a plugin: a one-shot location fix, a point-picker
 * screen and a marker-map screen. location() builds a GaodeMapLocation whose three handlers answer
 * through callback or error. The two screens are opened with startActivityForResult, and their
 * answers arrive in onActivityResult, which uses the request code to decide how the returned
 * Intent is read. The current locator is kept in a field so onPause can stop it, and onDestroy
 * clears the saved latitude and longitude.
 */
package com.ai.ipu.map.func;

import android.content.Intent;
import android.os.Bundle;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.map.GaodeMapLocation;
import com.ai.ipu.map.activity.MarkMapActivity;
import com.ai.ipu.map.activity.SelectLocationActivity;
import com.ai.ipu.map.util.GaodeUtils;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.UiTool;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.location.AMapLocation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileMap extends Plugin {

    /**
     * Request codes compared in onActivityResult to tell which screen returned.
     */
    private final int SELECT_LOCATION_CODE = 100;
    private final int MARK_MAP_CODE = 110;
    private GaodeMapLocation mapLocation;
    /**
     * Caches drawable ids by icon name for the plugin's lifetime, so each name is resolved only
     * once.
     */
    private HashMap<String, Integer> iconMap = new HashMap();

    public MobileMap(IIpuMobile context) {
        super(context);
    }

    /**
     * 一次定位
     *
     * @param jsonAy
     * @throws Exception
     */
    public void location(JSONArray jsonAy) throws Exception {
        // The array argument is ignored; script calls reach the same single fix as the no-argument
        // overload.
        location();
    }

    /**
     * 一次定位
     */
    public void location() {
        // Each call replaces the previous locator in the field, so onPause only stops the most
        // recent one.
        mapLocation = new GaodeMapLocation(context) {

            @Override
            public void locateSuccess(AMapLocation aMapLocation) {
                String result = GaodeUtils.getLocateResultStr(aMapLocation);
                // A null result from GaodeUtils (a null location) is replaced by a fixed message,
                // so the caller still receives a string.
                if (MobileMap.this.isNull(result)) result = "未获取到位置";
                MobileMap.this.callback(result);
            }

            @Override
            public void locateFailed() {
                MobileMap.this.error("定位失败");
            }

            @Override
            public void locateError(AMapLocation aMapLocation) {
                // Error details are formatted the same way as a success but sent through error;
                // for a null location that string is null.
                String result = GaodeUtils.getLocateResultStr(aMapLocation);
                MobileMap.this.error(result);
            }
        };
        mapLocation.startLocate();
    }

    /**
     * 选择某一个位置点
     *
     * @param jsonAy 0. isLocation     是否开启定位,true开启
     *               将地图的中心点移动到定位到的位置点上
     *               注意：只有开启了定位才能获取定位位置点并显示
     *               1. initLongi        地图显示后默认中心位置点经度
     *               2. initLati         地图显示后默认中心位置点纬度
     *               3. initScale        默认地图显示比例尺值
     * @throws JSONException
     */
    public void selectLocation(JSONArray jsonAy) throws JSONException {
        Intent intent = new Intent(this.context, SelectLocationActivity.class);
        // Put in the types SelectLocationActivity reads. If an index is missing, JSONException is
        // thrown before the activity starts.
        intent.putExtra("IS_LOCATION", jsonAy.getBoolean(0));
        intent.putExtra("INIT_LONGITUDE", jsonAy.getDouble(1));
        intent.putExtra("INIT_LATITUDE", jsonAy.getDouble(2));
        intent.putExtra("INIT_SCALE", jsonAy.getInt(3));
        startActivityForResult(intent, this.SELECT_LOCATION_CODE);
    }

    /**
     * 将坐标点标在地图上，并将坐标点显示在地图可视范围内
     *
     * @param jsonAy 0. locPoints        标点的坐标点信息（单个对象或对象列表）
     *               1. isSelectLocPoint 是否选中某一个标点(true选中,false不选中)
     *               2. isShowMapView    是否显示地图视图（true显示，false不显示）
     * @throws JSONException
     */
    public void markMap(JSONArray jsonAy) throws JSONException {
        String locPoints = jsonAy.getString(0);
        // Only the exact text "true" turns a flag on; any other text, such as "1" or "TRUE",
        // leaves it off, and a missing index throws JSONException.
        boolean isSelectLocPoint = "true".equals(jsonAy.getString(1));
        boolean isShowMapView = "true".equals(jsonAy.getString(2));

        IDataset set = null;
        // A single object is wrapped into a one-element list, so the loop below handles both input
        // forms alike.
        if (StringUtil.isDataMap(locPoints)) {
            set = new DatasetList(new DataMap(locPoints));
        } else {
            set = new DatasetList(locPoints);
        }

        for (int i = 0; i < set.size(); i++) {
            // A point without an Icon key gets 0, and a named icon is replaced by its drawable id;
            // for example, two points both named "pin" cause one UiTool.getR lookup and then reuse
            // the cached id.
            int icon = 0;
            IData map = set.getData(i);
            String Image = map.getString("Icon");
            if (Image != null) {
                if (iconMap.containsKey(Image)) {
                    icon = iconMap.get(Image);
                } else {
                    icon = UiTool.getR("drawable", Image);
                    iconMap.put(Image,icon);
                }
            }
            map.put("Icon", icon);
        }

        // Hands the converted list to the overload that builds the bundle and opens the marker
        // screen.
        markMap(set, isSelectLocPoint, isShowMapView);
    }

    private void toMarkMap(Bundle bundle) {
        Intent intent = new Intent(this.context, MarkMapActivity.class);
        intent.putExtra("Mark_map_bundle", bundle);
        startActivityForResult(intent, this.MARK_MAP_CODE);
    }

    public void markMap(IDataset locPointsSet, boolean isSelectLocPoint, boolean isShowMapView) {
        Intent intent = new Intent(this.context, MarkMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("MARK_IS_JUMP", isShowMapView);
        bundle.putBoolean("MARK_IS_SELECT", isSelectLocPoint);
        // The whole point list travels as one string in the bundle, in the text form produced by
        // its toString.
        bundle.putString("MARK_DATA", locPointsSet.toString());
        intent.putExtra("Mark_map_bundle", bundle);
        startActivityForResult(intent, this.MARK_MAP_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.SELECT_LOCATION_CODE) {
            // Only result code 1 produces a callback; any other code, including RESULT_CANCELED
            // from a back press, sends nothing back.
            if (resultCode == 1) {
                String result = data.getStringExtra("CALLBACK_RESULT");
                callback(result);
            }
        } else if (requestCode == this.MARK_MAP_CODE) {
            if (resultCode == 1) {
                // A missing coordinate extra comes back as -1 instead of failing.
                double latitude = data.getDoubleExtra("Latitude", -1);
                double longitude = data.getDoubleExtra("Longitude", -1);
                String title = data.getStringExtra("Title");
                String snippet = data.getStringExtra("Snippet");

                IData map = new DataMap();
                map.put("Latitude", latitude);
                map.put("Longitude", longitude);
                map.put("Title", title);
                map.put("Snippet", snippet);

                callback(map.toString());
            }
        }
    }

    // 生命周期 ******************************************************************************//

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the locator on pause keeps it from running while the page is hidden; the null
        // check skips the call if location() was never called.
        if (mapLocation != null) mapLocation.destroyLocate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the Latitude and Longitude entries saved under APP_RECORD when the plugin is
        // destroyed.
        SharedPrefUtil.remove("APP_RECORD", new String[]{"Latitude", "Longitude"});
    }
}
