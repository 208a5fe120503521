// Stand-in for Baidu's location SDK (not served): reports the position set in system property baidu.location ("lat,lng").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.stub.PoiTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * The context is ignored here; Baidu's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
            else started = false;
        }
    };

    /** One fix from the setting; without it there is nothing to locate by (TypeCriteriaException). */
    private BDLocation locate() {
        BDLocation loc = new BDLocation();
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String setting = System.getProperty("baidu.location");
        String[] parts = setting == null ? new String[0] : setting.split(",");
        if (parts.length < 2) {
            loc.locType = BDLocation.TypeCriteriaException;
            loc.latitude = loc.longitude = 4.9E-324;
            return loc;
        }
        // The option's coordinate type and GPS switch are not read here: each fix is a network fix
        // given as set, with a fixed 40 m radius, while Baidu's client reports in the coordinate
        // type asked for.
        loc.locType = BDLocation.TypeNetWorkLocation;
        loc.latitude = Double.parseDouble(parts[0].trim());
        loc.longitude = Double.parseDouble(parts[1].trim());
        loc.radius = 40f;
        List<String[]> near = PoiTable.nearby(loc.latitude, loc.longitude, 1000);
        if (!near.isEmpty()) {
            String[] first = near.get(0);
            if (option.needAddress) {
                loc.addrStr = first[PoiTable.CITY] + first[PoiTable.ADDRESS];
                loc.locationDescribe = "在" + first[PoiTable.NAME] + "附近";
            }
            if (option.needPoiList) {
                loc.poiList = new ArrayList<Poi>();
                for (String[] p : near) {
                    double d = PoiTable.distance(loc.latitude, loc.longitude, p);
                    loc.poiList.add(new Poi(p[PoiTable.UID], p[PoiTable.NAME], 1 - d / 1000));
                }
            }
        }
        return loc;
    }
}
