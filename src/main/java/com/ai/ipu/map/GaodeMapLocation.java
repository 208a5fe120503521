/*
 * Wraps an AMap location client for one-shot positioning and hands each result to one of three
 * callbacks that a subclass supplies. The constructor creates the client, builds the default
 * option set and builds a listener. That listener sends a null result to locateFailed, a result
 * with error code 0 to locateSuccess and any other code to locateError. startLocate applies the
 * stored option and listener to the client and starts it. destroyLocate releases the client and
 * clears the reference, after which startLocate does nothing.
 */
package com.ai.ipu.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位组件
 */
public abstract class GaodeMapLocation {
    private Context context;
    private AMapLocationClient locateClient;
    private AMapLocationClientOption locateOption;
    private AMapLocationListener locateListener;

    public abstract void locateSuccess(AMapLocation aMapLocation);

    public abstract void locateFailed();

    public abstract void locateError(AMapLocation aMapLocation);

    public GaodeMapLocation(Context context) {
        this.context = context;
        locateClient = new AMapLocationClient(context);
        locateOption = initDefaultOption();
        locateListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        locateSuccess(aMapLocation);
                    } else {
                        locateError(aMapLocation);
                    }
                } else {
                    locateFailed();
                }
            }
        };
    }


    /**
     * Runs the one-argument constructor first, so the default option is built and then replaced by
     * the given one.
     */
    public GaodeMapLocation(Context context, AMapLocationClientOption locationOption) {
        this(context);
        this.locateOption = locationOption;
    }

    public void startLocate() {
        if (locateClient != null) {
            // The option and listener are reapplied on every start, so a changed option takes
            // effect on the next call.
            locateClient.setLocationOption(locateOption);
            locateClient.setLocationListener(locateListener);
            locateClient.startLocation();
        }
    }

    public void destroyLocate() {
        if (null != locateClient) {
            locateClient.onDestroy();
            // Clearing the reference makes any later call to this method or to startLocate a
            // no-op.
            locateClient = null;
        }
    }

    /**
     * 初始化默认参数
     * 设置定位参数
     *
     * @return 默认定位参数
     */
    private AMapLocationClientOption initDefaultOption() {
        // Returns a new option on each call: high-accuracy mode with address lookup, a 30000 ms
        // request timeout, a 2000 ms interval and single-fix mode. The protocol is set through a
        // static method of the option class, not on this instance.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy（高精度）,Battery_Saving（低功耗）,Device_Sensors（仅设备）
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否gps优先
        mOption.setGpsFirst(false);
        // 设置是否返回地址信息
        mOption.setNeedAddress(true);
        // 设置是否等待wifi刷新
        mOption.setOnceLocationLatest(false);
        // 设置定位请求超时时间
        mOption.setHttpTimeOut(30000);
        // 开启缓存机制
        mOption.setLocationCacheEnable(true);
        // 设置定位间隔
        mOption.setInterval(2000);
        // 设置是否单次定位
        mOption.setOnceLocation(true);
        // 设置定位使用的网络协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置定位结果的多语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        // 设置是否开启传感器
        mOption.setSensorEnable(false);
        //设置是否开启wifi扫描
        mOption.setWifiScan(true);
        return mOption;
    }
}
