/*
 * Exposes the map features as a plugin. Each public method that takes a JSONArray forwards to one
 * shared BaiduMapFunc, built in the constructor from this plugin's context and the plugin itself,
 * and onActivityResult hands every activity result to that same object. The class also keeps a
 * no-argument bdLocation and an IDataset markMap of its own. These repeat BaiduMapFunc's code but
 * use this plugin's fields and its own startActivityForResult.
 */
package com.ai.ipu.map.bd.func;

import android.content.Intent;

import com.ai.ipu.map.bd.activity.BDMapActivity;
import com.ai.ipu.map.bd.commonfunc.BaiduMapFunc;
import com.ai.ipu.map.bd.control.MapControl;
import com.ai.ipu.map.bd.location.MyBaiduLocation;
import com.ai.ipu.map.bd.overlay.MyBaiduOverlay;
import com.ai.ipu.map.bd.search.BdPoiSearch;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;

import java.util.List;

import org.json.JSONArray;

public class MobileBaiduMap extends Plugin {

    /**
     * Separate from the location object inside baiduMapFunc, so the no-argument bdLocation and
     * bdLocation(JSONArray) each drive a different MyBaiduLocation.
     */
    MyBaiduLocation mBaiduLocation;

    MyBaiduOverlay mBaiduOverlay;

    MapControl mMapControl;
    BdPoiSearch bdPoiSearch;
    
    /**
     * Created once per plugin and reused, so state such as its location handler persists across
     * calls.
     */
    BaiduMapFunc baiduMapFunc;
    
    public MobileBaiduMap(IIpuMobile _IIpuMobile) {
        super(_IIpuMobile);
        // The context inherited from Plugin is handed on, with this plugin as the owner and null
        // as the third argument.
        baiduMapFunc = new BaiduMapFunc(context, this, null);
    }

    /**
     * The params array is ignored. This overload delegates to BaiduMapFunc, while the no-argument
     * overload below runs its own copy.
     */
    public void bdLocation(JSONArray params) throws Exception {
        baiduMapFunc.bdLocation();
    }

    public void baiduMapLocation(JSONArray param) throws Exception {
        baiduMapFunc.baiduMapLocation();

    }

    /**
     * Follows the same flow as BaiduMapFunc.bdLocation but uses this plugin's mBaiduLocation: the
     * handler is registered once, and each call stops and then starts location.
     */
    public void bdLocation() {

        if (mBaiduLocation == null) {
            mBaiduLocation = new MyBaiduLocation(context);
            mBaiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {

                @Override
                public void handleLocation(BDLocation location) {
                    // 获取APP支持获取的定位信息，每次定位一份
                    IData data = new DataMap();

                    // Unlike BaiduMapFunc's handler, this one writes no citycode key.
                    data.put("location_time", location.getTime());
                    data.put("error_code", location.getLocType());// 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明

                    data.put("latitude", location.getLatitude());

                    data.put("longitude", location.getLongitude());
                    data.put("radius", location.getRadius());

                    // Only the GPS and network branches add data beyond describe, and an
                    // unrecognised loc type leaves describe unset.
                    if (location.getLocType() == BDLocation.TypeGpsLocation) {
                        // 当前为GPS定位结果，可获取以下信息
                        data.put("speed", location.getSpeed());
                        // 单位：公里每小时
                        data.put("satellite", location.getSatelliteNumber());

                        data.put("height", location.getAltitude());

                        // 单位：米
                        // 获取方向信息，单位度
                        data.put("direction ", location.getDirection());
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
                    // A null list omits both POI keys; an empty list yields a size of 0 and an
                    // empty poi string.
                    if (list != null) {
                        data.put("poilist size", list.size());

                        // Every POI is kept, separated by "; ".
                        StringBuilder pois = new StringBuilder();
                        for (Poi p : list) {
                            if (pois.length() > 0) pois.append("; ");
                            pois.append(p.getId() + " " + p.getName() + " " + p.getRank());
                        }
                        data.put("poi", pois.toString());
                    }
                    // The result goes through this plugin's callback, not BaiduMapFunc's.
                    callback(data.toString());
                }
            });
        }
        // Stopping before starting makes every call restart location.
        mBaiduLocation.stopLocation();
        mBaiduLocation.startLocation();

    }

    public void bdPositon(JSONArray param) throws Exception {

        baiduMapFunc.bdPositon();

    }

    /**
     * param[0] may be a single point object or an array, and BaiduMapFunc turns it into a list
     * before opening the map.
     */
    public void baiduMapPosition(JSONArray param) throws Exception {

        baiduMapFunc.baiduMapPosition(param);
    }

    /**
     * 传入参数 [{"Longitude":"经度","Latitude":"纬度"},{"Longitude":"经度","Latitude":"纬度"}...]
     */
    public void markMap(IDataset paramsCollection) {
        // This copy launches through the plugin itself. BaiduMapFunc.callbackActivityResult
        // handles only CLICK_MAP, so a MARK_MAP_CODE result is not acted on.
        Intent intent = new Intent();
        intent.setClass(context, BDMapActivity.class);
        intent.putExtra("req_code", BaiduConstant.MARK_MAP_CODE);
        intent.putExtra("loc_data", paramsCollection.toString());

        startActivityForResult(intent, BaiduConstant.MARK_MAP_CODE);
    }

    /**
     * 绘制多边形
     */
    public void addPolygon(JSONArray param) throws Exception {
       
        baiduMapFunc.addPolygon(param);
    }

    /**
     * The param array is ignored; callbackActivityResult passes on the click result only when it
     * comes with SUCCESSED_CODE.
     */
    public void clickBaiduMap(JSONArray param) throws Exception {
        baiduMapFunc.clickBaiduMap();
    }

    /**
     * 关键字城市周边搜索
     * 参数格式：[cityName,keyWord] cityName：城市名；keyWord：关键字
     */
    public void poiCitySearch(JSONArray param) throws Exception {

        baiduMapFunc.poiCitySearch(param);
    }

    /**
     * 关键字周边搜索
     * 目前支持传入参数格式：[centerGeoJosn,radius,keyWord]
     * centerGeoJosn是个多边形的中心点经纬度 格式：{"Latitude":"纬度","Longitude":"经度"}。
     * radius：半径
     */
    public void poiNearbySearch(JSONArray param) throws Exception {
        // param must be [centre object, radius, keyword]; a missing entry throws JSONException out
        // of this method.
        baiduMapFunc.poiNearbySearch(param);

    }

    /**
     * 查找矩形范围关键字
     * 目前支持传入参数格式：[southWestLatlngGeoJosn,northEaseLatlngGeoJosn，keyWord]
     */
    public void poiBoundsSearch(JSONArray param) throws Exception {

        baiduMapFunc.poiBoundsSearch(param);

    }

    /**
     * The param array is ignored, and the search screen opens with no search_type.
     */
    public void poiSearch(JSONArray param) throws Exception {
        baiduMapFunc.poiSearch();
    }

    /**
     * LBS search is no longer offered: this method and the three below only show a toast.
     */
    public void lbsLocalSearch(JSONArray param) throws Exception {

        baiduMapFunc.lbsLocalSearch(param);
    }

    public void lbsNearbySearch(JSONArray param) throws Exception {

        baiduMapFunc.lbsNearbySearch(param);

    }

    public void lbsBoundsSearch(JSONArray param) throws Exception {

        baiduMapFunc.lbsBoundsSearch(param);
    }

    public void lbsSearch(JSONArray param) throws Exception {

        baiduMapFunc.lbsSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without filtering, and BaiduMapFunc decides which ones reach
        // the caller.
        baiduMapFunc.callbackActivityResult(requestCode, resultCode, data);
    }

}
