/*
 * Gets one position fix and reports it back through callback as a DataMap string holding latitude
 * and longtitude. startLocation asks GPS first and uses the network provider only when GPS is off,
 * requesting updates at most every 5000 ms or 10 m. It also posts runnable, which shows a timeout
 * toast after 10 s. The first non-null fix cancels both the timeout and the updates, so one
 * request yields one result. The gpsEnable and networkEnable flags are shared by startLocation,
 * the timeout and the provider callbacks, which update them and restart the request.
 */
package com.ai.ipu.mobile.common.loaction;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 
 * 活动中定位插件
 * 
 */
public class NativeLocation extends Plugin {
    //GPS是否可用
    private boolean gpsEnable = true;
    
    //网络是否可用
    private boolean networkEnable = true;
    
    private Handler handler;
    
    // 开始定位10秒后仍未获得定位数据时的超时提示. 设定匿名内部类
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Unless both providers are off, the timeout only shows a toast and leaves the request
            // running, so a later fix still reaches callback.
            if (gpsEnable && networkEnable) { // GPS和网络都可用,但是超时
                Toast.makeText(context, "定位超时", Toast.LENGTH_SHORT).show();
            }
            else if (gpsEnable && !networkEnable) {
                Toast.makeText(context, "定位超时,建议打开网络定位", Toast.LENGTH_SHORT).show();
            }
            else if (!gpsEnable && networkEnable) {
                Toast.makeText(context, "定位超时,建议打开GPS定位", Toast.LENGTH_SHORT).show();
            }
            else if (!gpsEnable && !networkEnable) {
                locationManager.removeUpdates(mListener);
                Toast.makeText(context, "定位超时,请打开定位", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    public NativeLocation(IIpuMobile host) {
        super(host);
        // locationManager is written below, but as a field initializer it is assigned after
        // super(host) and before these reads. The flags start from the providers' state at
        // construction, and afterwards only the listener's provider callbacks change them.
        gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        handler = new Handler();
    }
    
    public void startLocation(JSONArray params) {
        startLocation();
    }

    /**
     * 首先确定是否支持GPS,不支持或关闭的情况下,尝试网络定位
     */
    public void startLocation() {
        if (!gpsEnable && !networkEnable) {
            Toast.makeText(context, "请打开定位功能", Toast.LENGTH_SHORT).show();
        }
        else if (gpsEnable) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, mListener);
            // A fix or a disabled provider removes this pending timeout.
            handler.postDelayed(runnable, 10000);
        }
        else {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, mListener);
            handler.postDelayed(runnable, 10000);
        }
    }
    
    // 自定义监听器,感应位置变化
    private LocationListener mListener = new LocationListener() {
        
        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
            // Turning GPS on restarts the request, which now picks GPS. Turning the network on
            // only sets its flag and does not switch providers.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsEnable = true;
                startLocation();
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkEnable = true;
            }
        }
        
        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
            // Everything is torn down first and then restarted only if the disabled provider was
            // marked enabled, so a repeated disable does not restart twice. If GPS goes off while
            // the network is on, startLocation falls through to the network provider. If both are
            // off, it only shows the prompt toast.
            handler.removeCallbacks(runnable); // 删除超时线程
            locationManager.removeUpdates(mListener);// 删除定位更新
            
            if (LocationManager.NETWORK_PROVIDER.equals(provider) && networkEnable) {
                networkEnable = false;
                startLocation();
            }
            if (LocationManager.GPS_PROVIDER.equals(provider) && gpsEnable) {
                gpsEnable = false;
                startLocation();
            }
        }
        
        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed before the result is built, so only the first non-null fix is
            // reported.
            if (location != null) {
                handler.removeCallbacks(runnable); // 删除超时线程
                locationManager.removeUpdates(mListener);// 删除定位更新

                double latitude = location.getLatitude();
                double longtitude = location.getLongitude();
                IData data = new DataMap();
                //纬度,经度
                data.put("latitude", latitude);
                data.put("longtitude", longtitude);
                // callback is sent before the blocking geocode lookup in parseLocation, so the
                // coordinates go out even if that lookup is slow or fails.
                callback(data.toString());
                Toast.makeText(context, "定位成功:" + parseLocation(location), Toast.LENGTH_SHORT).show();
            }
            
        }
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };

    //位置管理
    private LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    
    /**
     * 将定位点的经纬度解析为真实地址
     * 
     * @param location
     * @return
     */
    private String parseLocation(Location location) {
        // Asks Geocoder for at most one address. On IOException the error is logged, list stays
        // null and the method returns null, just as it does when no address is found.
        IData data = new DataMap();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> list = null;
        try {
            list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        }
        catch(IOException e) {
        	IpuMobileLog.e(TAG,e.getMessage(), e);
        }
        
        if (list == null || list.isEmpty()) {
            return null;
        }
        Address address = list.get(0);
        if (address == null) {
            return null;
        }
        // 时间
        data.put("时间", getTime());
        // 国家
        String countryName = address.getCountryName();
        if (!TextUtils.isEmpty(countryName)) {
            data.put("国家", countryName);
        }
        
        // 省份
        String adminArea = address.getAdminArea();
        if (!TextUtils.isEmpty(adminArea)) {
            data.put("省份", adminArea);
        }
        
        // 城市
        String locality = address.getLocality();
        if (!TextUtils.isEmpty(locality)) {
            data.put("城市", locality);
        }
        
        // 详细地址
        for (int i = 0; address.getAddressLine(i) != null; i++) {
            String addressLine = address.getAddressLine(i);
            if (!TextUtils.isEmpty(addressLine)) {
                // 在addressLine中可能会出现国家, 省份, 城市, 将其去除
                if (!TextUtils.isEmpty(countryName) && addressLine.contains(countryName)) {
                    addressLine = addressLine.replace(countryName, "");
                }
                if (!TextUtils.isEmpty(adminArea) && addressLine.contains(adminArea)) {
                    addressLine = addressLine.replace(adminArea, "");
                }
                if (!TextUtils.isEmpty(locality) && addressLine.contains(locality)) {
                    addressLine = addressLine.replace(locality, "");
                }
                // 若在addressLine中去除国家, 省份, 城市后, 内容为空则不存储
                if (!TextUtils.isEmpty(addressLine)) {
                    data.put("详细(" + i + ")", addressLine);
                }
            }
        }

        // 周边
        String featureName = address.getFeatureName();
        if (!TextUtils.isEmpty(featureName)) {
            data.put("周边", featureName);
        }
        return data.toString();
    }
    
    /**
     * <p>
     * 获得当前时间
     * </p>
     * 
     * @return
     */
    private String getTime() {
        // HH is the 24-hour clock, so 13:05:00 prints as 13:05:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        Date currentTime = new Date(System.currentTimeMillis());
        String time = format.format(currentTime);
        return time;
    }
    
}
