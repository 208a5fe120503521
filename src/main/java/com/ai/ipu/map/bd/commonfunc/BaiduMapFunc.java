/*
 * Turns plugin calls into Baidu map work. Most methods build an Intent for BDMapActivity or
 * PoiSearchAcitivty, pack the JSON arguments into extras with a req_code or search_type from
 * BaiduConstant, and launch it, some of them for a result. Location requests run in place instead,
 * through a lazily created MyBaiduLocation whose handler flattens each BDLocation fix into a
 * DataMap and passes its string form to callback. MobileBaiduMap feeds activity results into
 * callbackActivityResult, which passes on only a successful map click. The LBS search entry points
 * just show a toast.
 */
package com.ai.ipu.map.bd.commonfunc;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.map.bd.activity.BDMapActivity;
import com.ai.ipu.map.bd.activity.PoiSearchAcitivty;
import com.ai.ipu.map.bd.control.MapControl;
import com.ai.ipu.map.bd.func.BaiduConstant;
import com.ai.ipu.map.bd.location.MyBaiduLocation;
import com.ai.ipu.map.bd.overlay.MyBaiduOverlay;
import com.ai.ipu.map.bd.search.BdPoiSearch;
import com.ai.ipu.mobile.frame.plugin.ComFunc;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaiduMapFunc extends ComFunc {

    /**
     * Built lazily by bdLocation and kept, so later calls reuse the same object and its registered
     * handler.
     */
    MyBaiduLocation mBaiduLocation;

    MyBaiduOverlay mBaiduOverlay;

    MapControl mMapControl;
    BdPoiSearch bdPoiSearch;

    /**
     * All three arguments are handed unchanged to ComFunc.
     */
    public BaiduMapFunc(Activity _conetxt, Plugin _plugin, Object _obj) {
        super(_conetxt, _plugin, _obj);
    }

    /**
     * Opens BDMapActivity with req_code MAP_LOCATION through plain startActivity, so no result is
     * delivered for this request.
     */
    public void baiduMapLocation() {

        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        intent.putExtra("req_code", BaiduConstant.MAP_LOCATION);
        context.startActivity(intent);
    }

    /**
     * Starts a location request and reports each fix through callback as the string form of a
     * DataMap.
     */
    public void bdLocation() {

        // The handler is created and registered only on the first call; later calls only restart
        // location.
        if (mBaiduLocation == null) {
            mBaiduLocation = new MyBaiduLocation(context);
            mBaiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {

                @Override
                public void handleLocation(BDLocation location) {
                    // 获取APP支持获取的定位信息，每次定位一份
                    IData data = new DataMap();
                    // The fields common to every fix are written first; error_code holds the raw
                    // loc type, which also selects the branch below.
                    data.put("location_time", location.getTime());
                    data.put("error_code", location.getLocType());// 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明

                    data.put("latitude", location.getLatitude());

                    data.put("longitude", location.getLongitude());
                    data.put("radius", location.getRadius());
                    data.put("citycode", location.getCityCode());

                    // Only the GPS and network branches add extra fields. The offline, server
                    // error, network exception and criteria exception branches add only a describe
                    // text, and any other loc type gets no describe key at all.
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        // 当前为GPS定位结果，可获取以下信息
                        data.put("speed", location.getSpeed());
                        // 单位：公里每小时
                        data.put("satellite", location.getSatelliteNumber());

                        data.put("height", location.getAltitude());

                        // 单位：米
                        data.put("direction ", location.getDirection());
                        // 获取方向信息，单位度
                        data.put("addr", location.getAddrStr());

                        data.put("describe", "gps定位成功");

                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

                        // 当前为网络定位结果，可获取以下信息
                        data.put("addr", location.getAddrStr());
                        // 获取地址信息
                        // 获取运营商信息
                        data.put("operationers", location.getOperators());

                        data.put("describe", "网络定位成功");
                    } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                        // 当前为离线定位结果

                        data.put("describe", "离线定位成功，离线定位结果也是有效的");
                    } else if (location.getLocType() == BDLocation.TypeServerError) {

                        data.put("describe",
                            "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {

                        data.put("describe", "网络不同导致定位失败，请检查网络是否通畅");
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        data.put("describe", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

                    }
                    data.put("location_describe", location.getLocationDescribe());// 位置语义化信息
                    List<Poi> list = location.getPoiList();// POI信息
                    // A null POI list leaves out both POI keys; an empty list gives a size of 0
                    // and an empty poi string.
                    if (list != null) {
                        data.put("poilist size", list.size());

                        // Every POI is kept, separated by "; ".
                        StringBuilder pois = new StringBuilder();
                        for (Poi p : list) {
                            if (pois.length() > 0) pois.append("; ");
                            // Each POI becomes "id name rank", so two POIs a and b give "idA nameA
                            // rankA; idB nameB rankB".
                            pois.append(p.getId() + " " + p.getName() + " " + p.getRank());
                        }
                        data.put("poi", pois.toString());
                    }
                    // The whole map is sent as one string, so the receiver has to parse it back.
                    callback(data.toString());
                }
            });
        }
        // Stopping before starting restarts location on every call, whether or not a request was
        // already running.
        mBaiduLocation.stopLocation();
        mBaiduLocation.startLocation();

    }

    /**
     * Opens BDMapActivity with no req_code extra and no result expected.
     */
    public void bdPositon() {

        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        context.startActivity(intent);

    }

    /**
     * param[0] may hold a single point object or an array of them, and a single object is wrapped
     * so that markMap always gets a list. For example, {"Longitude":"116.4","Latitude":"39.9"}
     * becomes a one-element dataset. An empty param array throws JSONException.
     */
    public void baiduMapPosition(JSONArray param) throws JSONException {

        String paramList = param.getString(0);
        IDataset paramsCollection = null;
        if (StringUtil.isDataMap(paramList)) {
            paramsCollection = new DatasetList(new DataMap(paramList));
        }
        else {
            paramsCollection = new DatasetList(paramList);
        }

        markMap(paramsCollection);

    }

    /**
     * 传入参数 [{"Longitude":"经度","Latitude":"纬度"},{"Longitude":"经度","Latitude":"纬度"}...]
     */
    public void markMap(IDataset paramsCollection) {
        // The points reach BDMapActivity as the dataset's string form under loc_data.
        // MARK_MAP_CODE is both the req_code extra and the request code, but
        // callbackActivityResult does not act on this result.
        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        intent.putExtra("req_code", BaiduConstant.MARK_MAP_CODE);
        intent.putExtra("loc_data", paramsCollection.toString());

        startActivityForResult(intent, BaiduConstant.MARK_MAP_CODE);
    }

    /**
     * 绘制多边形
     */
    public void addPolygon(JSONArray param) throws JSONException {

        // Uses the same single-object-or-array normalisation as baiduMapPosition, so a lone vertex
        // object still yields a one-element list.
        String paramsList = param.getString(0);
        IDataset paramsCollection = null;
        if (StringUtil.isDataMap(paramsList)) {
            paramsCollection = new DatasetList(new DataMap(paramsList));
        }
        else {
            paramsCollection = new DatasetList(paramsList);
        }

        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        intent.putExtra("req_code", BaiduConstant.ADD_POLYGON);
        // The vertices travel as a string under polygon_data; callbackActivityResult does not
        // forward the result of this request.
        intent.putExtra("polygon_data", paramsCollection.toString());
        startActivityForResult(intent, BaiduConstant.ADD_POLYGON);
    }

    /**
     * The only request whose successful result is passed back, read from CLICKMAP_RESULT in
     * callbackActivityResult.
     */
    public void clickBaiduMap() {
        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        intent.putExtra("req_code", BaiduConstant.CLICK_MAP);
        startActivityForResult(intent, BaiduConstant.CLICK_MAP);
    }

    /**
     * 关键字城市周边搜索
     * 参数格式：[cityName,keyWord] cityName：城市名；keyWord：关键字
     */
    public void poiCitySearch(JSONArray param) throws JSONException {

        Intent intent = new Intent();
        // Both entries are required: getString throws JSONException when an index is missing,
        // before any activity is launched.
        String cityName = param.getString(0);
        String keyWord = param.getString(1);
        intent.putExtra("city", cityName);
        intent.putExtra("keyword", keyWord);

        intent.setClass(context, PoiSearchAcitivty.class);
        intent.putExtra("search_type", BaiduConstant.CITY);
        // All three POI searches share the request code SEARCH_MAP and are told apart only by the
        // search_type extra.
        startActivityForResult(intent, BaiduConstant.SEARCH_MAP);
    }

    /**
     * 关键字周边搜索
     * 目前支持传入参数格式：[centerGeoJosn,radius,keyWord]
     * centerGeoJosn是个多边形的中心点经纬度 格式：{"Latitude":"纬度","Longitude":"经度"}。
     * radius：半径
     */
    public void poiNearbySearch(JSONArray param) throws JSONException {

        // param[0] is a JSON object string; its Latitude and Longitude values (keys from
        // BaiduConstant) are read as doubles and sent as two separate extras.
        DataMap center = new DataMap(param.getString(0));
        // getInt accepts 1000 or "1000", but a missing or non-numeric entry throws JSONException.
        int radius = param.getInt(1);
        String keyWord = param.getString(2);
        Intent intent = new Intent();
        intent.putExtra("center_Latitude", center.getDouble(BaiduConstant.KEY_LAT));
        intent.putExtra("center_Longitude", center.getDouble(BaiduConstant.KEY_LNG));
        intent.putExtra("radius", radius);
        intent.putExtra("keyword", keyWord);

        intent.setClass(context, PoiSearchAcitivty.class);
        intent.putExtra("search_type", BaiduConstant.NEARBY);
        startActivityForResult(intent, BaiduConstant.SEARCH_MAP);
    }

    /**
     * 查找矩形范围关键字
     * 目前支持传入参数格式：[southWestLatlngGeoJosn,northEaseLatlngGeoJosn，keyWord]
     */
    public void poiBoundsSearch(JSONArray param) throws JSONException {

        // Each corner is its own JSON object with Latitude and Longitude, and the four coordinates
        // are flattened into four separate extras.
        IData southWestLatlng = new DataMap(param.getString(0));
        IData northEaseLatlng = new DataMap(param.getString(1));
        String keyWord = param.getString(2);
        Intent intent = new Intent();
        intent.putExtra("southWestLatlng_Latitude", southWestLatlng.getDouble(BaiduConstant.KEY_LAT));
        intent.putExtra("southWestLatlng_Longitude", southWestLatlng.getDouble(BaiduConstant.KEY_LNG));

        intent.putExtra("northEaseLatlng_Latitude", northEaseLatlng.getDouble(BaiduConstant.KEY_LAT));
        intent.putExtra("northEaseLatlng_Longitude", northEaseLatlng.getDouble(BaiduConstant.KEY_LNG));

        intent.putExtra("keyword", keyWord);

        intent.setClass(context, PoiSearchAcitivty.class);
        intent.putExtra("search_type", BaiduConstant.BOUNDS);
        startActivityForResult(intent, BaiduConstant.SEARCH_MAP);
    }

    /**
     * Opens PoiSearchAcitivty with no search_type and no result expected.
     */
    public void poiSearch() {

        Intent intent = new Intent();

        intent.setClass(context, PoiSearchAcitivty.class);
       
        context.startActivity(intent);
    }

    /**
     * All four LBS entry points ignore their arguments and only show a short toast.
     */
    public void lbsLocalSearch(JSONArray param) throws JSONException {
        Toast.makeText(context, "已不支持LBS搜索", Toast.LENGTH_SHORT).show();
    }

    public void lbsNearbySearch(JSONArray param) throws JSONException {
        Toast.makeText(context, "已不支持LBS搜索", Toast.LENGTH_SHORT).show();
    }

    public void lbsBoundsSearch(JSONArray param) throws JSONException {

        Toast.makeText(context, "已不支持LBS搜索", Toast.LENGTH_SHORT).show();
    }

    public void lbsSearch() {

        Toast.makeText(context, "已不支持LBS搜索", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for every other request code, and click results without SUCCESSED_CODE, are
        // dropped; data is read only on success.
        if (requestCode == BaiduConstant.CLICK_MAP && resultCode == BaiduConstant.SUCCESSED_CODE) {
            String click_result = data.getStringExtra("CLICKMAP_RESULT");
            callback(click_result);
        }

    }
}
