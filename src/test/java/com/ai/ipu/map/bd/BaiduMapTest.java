/*
 * Exercises MobileBaiduMap through PluginHost. Each plug-in call starts a BDMapActivity,
 * LbsSearchActivity or PoiSearchAcitivty; the test builds the screen from the recorded intent and
 * checks the map's markers and status, toasts, dialogs, or the result returned through callback.
 * The location fix is fed through the baidu.location system property as a latitude,longitude pair.
 * Taps are computed in view pixels from the map's centre and zoom.
 */
package com.ai.ipu.map.bd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;

import com.ai.ipu.func.PluginHost;
import com.ai.ipu.map.bd.activity.BDMapActivity;
import com.ai.ipu.map.bd.activity.LbsSearchActivity;
import com.ai.ipu.map.bd.activity.PoiSearchAcitivty;
import com.ai.ipu.map.bd.func.MobileBaiduMap;
import com.ailk.common.data.impl.DataMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Baidu plug-in MobileBaiduMap with its screens, on the Baidu stand-in (stubs/com/baidu, stubs/baidu-poi.csv). */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {
    /**
     * Runs from (-90,-180) to (90,180), the full latitude and longitude range, so
     * getMarkersInBounds counts every drawn marker wherever the map is centred.
     */
    private static final LatLngBounds WORLD = new LatLngBounds.Builder()
            .include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build();
    /**
     * Strings passed to callback, in order. The error path is not overridden here.
     */
    private final List<String> results = new ArrayList<String>();
    private PluginHost host;
    private MobileBaiduMap plugin;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PluginHost.class).setup().get();
        plugin = new MobileBaiduMap(host) {
            @Override
            public void callback(String result) { results.add(result); }
        };
    }

    @After
    public void tearDown() {
        // Cleared after each test so a fix set in one test cannot leak into the next.
        System.clearProperty("baidu.location");
    }

    /**
     * Creates, starts and resumes the screen with the given intent, so its onCreate reads the
     * extras as after a real launch.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static BaiduMap map(Activity screen, int id) {
        return ((MapView) screen.findViewById(id)).getMap();
    }

    /**
     * A down and an up at the same point, which the map treats as a tap at (x, y) in view pixels.
     */
    private static void tap(MapView view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** bdLocation: one fix with every nearby POI; the next fix carries none of the previous one's keys. */
    @Test
    public void bdLocationReportsEachFixOnItsOwn() throws Exception {
        // Latitude first, then longitude, matching the 28.1967 read back below.
        System.setProperty("baidu.location", "28.1967,112.9770");
        plugin.bdLocation(new JSONArray());
        // Idling the main looper lets the fix reach callback before results is read.
        ShadowLooper.idleMainLooper();
        DataMap fix = new DataMap(results.get(0));
        assertEquals(161, fix.getInt("error_code"));
        assertEquals(28.1967, fix.getDouble("latitude"), 1e-9);
        assertEquals("长沙芙蓉区五一大道与黄兴路交汇处", fix.getString("addr"));
        // The POI count appears twice: once as "poilist size" and once as the entries of "poi",
        // joined by "; ".
        assertEquals(3, fix.getInt("poilist size"));
        assertEquals(3, fix.getString("poi").split("; ").length);

        // With the property cleared there is no fix. The second report has a different error code
        // and no addr, showing that nothing carries over from the first.
        System.clearProperty("baidu.location");
        plugin.bdLocation(new JSONArray());
        ShadowLooper.idleMainLooper();
        DataMap none = new DataMap(results.get(1));
        assertEquals(62, none.getInt("error_code"));
        assertNull(none.getString("addr"));
    }

    /** baiduMapLocation: the map screen follows each fix at zoom 18 and shows its details. */
    @Test
    public void mapLocationFollowsFix() throws Exception {
        System.setProperty("baidu.location", "28.1967,112.9770");
        plugin.baiduMapLocation(new JSONArray());
        // This screen is started without a result request, hence getNextStartedActivity rather
        // than the for-result variant.
        BDMapActivity screen = open(BDMapActivity.class, shadowOf(host).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        MapStatus status = map(screen, R.id.bdMapView).getMapStatus();
        assertEquals(28.1967, status.target.latitude, 1e-9);
        assertEquals(18f, status.zoom, 0f);
        // The fix's details appear in a dialog whose message holds "name : value" pairs.
        String details = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(details.contains("describe : 网络定位成功"));
    }

    /** The LBS searches only say they are no longer offered; their screen is a bare map. */
    @Test
    public void lbsSearchIsWithdrawn() throws Exception {
        plugin.lbsSearch(new JSONArray());
        assertEquals("已不支持LBS搜索", ShadowToast.getTextOfLatestToast());
        // Built without an intent, the screen still sets up its map but draws nothing on it.
        LbsSearchActivity screen = Robolectric.buildActivity(LbsSearchActivity.class).setup().get();
        assertEquals(0, map(screen, R.id.bdLbsMapView).getMarkersInBounds(WORLD).size());
    }

    /** baiduMapPosition and addPolygon: a marker per point, centred at zoom 14; one polygon point gives a marker at zoom 18. */
    @Test
    public void positionAndPolygonDrawThePoints() throws Exception {
        // One argument, a list of points. The expected centre latitude 28.20 is the midpoint of
        // 28.19 and 28.21.
        plugin.baiduMapPosition(new JSONArray("[[{Latitude:28.19,Longitude:112.97},{Latitude:28.21,Longitude:112.99}]]"));
        BDMapActivity screen = open(BDMapActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        BaiduMap map = map(screen, R.id.bdMapView);
        assertEquals(2, map.getMarkersInBounds(WORLD).size());
        MapStatus status = map.getMapStatus();
        assertEquals(28.20, status.target.latitude, 1e-9);
        assertEquals(14f, status.zoom, 0f);

        // Here the point object is the argument itself, not wrapped in a list as with
        // baiduMapPosition.
        plugin.addPolygon(new JSONArray("[{Latitude:28.19,Longitude:112.97}]"));
        screen = open(BDMapActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        map = map(screen, R.id.bdMapView);
        assertEquals(1, map.getMarkersInBounds(WORLD).size());
        assertEquals(18f, map.getMapStatus().zoom, 0f);
    }

    /** clickBaiduMap: a tap on a labelled place comes back through callback with its name. */
    @Test
    public void clickMapReturnsTappedPlace() throws Exception {
        plugin.clickBaiduMap(new JSONArray());
        // The for-result launch is what gives receiveResult below an intent to match.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        BDMapActivity screen = open(BDMapActivity.class, request.intent);
        MapView view = screen.findViewById(R.id.bdMapView);
        // the map opens on Beijing's centre, where 天安门 is labelled
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // A tap on a labelled place finishes the screen at once, with its result already set.
        assertTrue(screen.isFinishing());
        // Robolectric does not pass the result back itself. The host receives it and forwards it
        // to the plug-in.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("天安门", new DataMap(results.get(0)).getString("poiName"));
    }

    /** poiCitySearch: the results are drawn; tapping one shows its details. poiSearch (no type) shows the bare map. */
    @Test
    public void citySearchDrawsResultsAndTapShowsDetail() throws Exception {
        // The city comes first, then the keyword.
        plugin.poiCitySearch(new JSONArray("[\"长沙\",\"银行\"]"));
        PoiSearchAcitivty screen = open(PoiSearchAcitivty.class, shadowOf(host).getNextStartedActivityForResult().intent);
        // Idled so the search answer is applied before the markers are counted.
        ShadowLooper.idleMainLooper();
        MapView view = screen.findViewById(R.id.bdPoiMapView);
        BaiduMap map = view.getMap();
        assertEquals(2, map.getMarkersInBounds(WORLD).size());
        // where 长沙银行(五一支行) lies on the screen: the map's 256-pixel world at its zoom
        MapStatus status = map.getMapStatus();
        // At zoom z the world's 360 degrees of longitude span 256·2^z pixels. At zoom 14, for
        // example, that is 4,194,304 pixels, or about 0.0000858 degrees per pixel.
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
        // Offsets are taken from the view's centre, which shows status.target. Longitude grows to
        // the right; latitude grows upward, so its offset is subtracted from y, using the same
        // scale as longitude.
        tap(view, (float) (view.getWidth() / 2f + (112.9791 - status.target.longitude) / degreesPerPixel),
                (float) (view.getHeight() / 2f - (28.1972 - status.target.latitude) / degreesPerPixel));
        ShadowLooper.idleMainLooper();
        assertEquals("长沙银行(五一支行): 芙蓉区五一大道", ShadowToast.getTextOfLatestToast());

        // With no arguments there is no search type, and the screen is started without a result
        // request.
        plugin.poiSearch(new JSONArray());
        PoiSearchAcitivty bare = open(PoiSearchAcitivty.class, shadowOf(host).getNextStartedActivity());
        assertEquals(0, map(bare, R.id.bdPoiMapView).getMarkersInBounds(WORLD).size());
    }
}
