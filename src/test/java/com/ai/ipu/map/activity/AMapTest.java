/*
 * Drives MobileMap the way a page would. Each plug-in call starts a screen through PluginHost. The
 * test then builds that screen from the recorded intent, acts on its map or listeners, and hands
 * the screen's result back with receiveResult, after which the plug-in's text lands in results.
 * Server answers are either built by hand and passed straight to the screen's listener, or left to
 * fail so that the error path shows. Waits on the SDK's own threads poll up to 100 times at 50 ms,
 * about five seconds, before asserting.
 */
package com.ai.ipu.map.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ai.ipu.func.PluginHost;
import com.ai.ipu.map.R;
import com.ai.ipu.map.func.MobileMap;
import com.ai.ipu.map.util.GaodeUtils;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AMap plug-in MobileMap with its screens; AMap's own servers are pointed at a closed loopback port. */
@RunWith(RobolectricTestRunner.class)
public class AMapTest {
    /**
     * Every string the plug-in reports, in arrival order. Error texts get an "error " prefix so
     * the two paths can be told apart. JUnit makes a new instance per test, so the list starts
     * empty each time.
     */
    private final List<String> results = new ArrayList<String>();
    private PluginHost host;
    private MobileMap plugin;

    /**
     * Runs once before any test and sets JVM-wide system properties that are never cleared.
     * Connections that honour the standard proxy settings are sent to port 9 on loopback and fail.
     */
    @BeforeClass
    public static void noAMapServers() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PluginHost.class).setup().get();
        // The anonymous subclass records callback and error output in results, so tests read what
        // the plug-in reports as plain strings.
        plugin = new MobileMap(host) {
            @Override
            public void callback(String result) { results.add(result); }

            @Override
            public void error(String message) { results.add("error " + message); }
        };
    }

    /**
     * Consumes the host's next for-result launch. A second call in the same test yields the
     * following launch, or null if there is none.
     */
    private ShadowActivity.IntentForResult request() {
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /**
     * Assumes the screen's root content view is a MapView; any other first child makes the cast
     * fail.
     */
    private static AMap map(android.app.Activity screen) {
        return ((MapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getMap();
    }

    /** location: the one-shot locator goes to AMap's location service, and onPause releases it. */
    @Test
    public void locationBindsAMapServiceUntilPause() throws Exception {
        // Returns at once. The SDK binds later from its own thread, hence the poll below.
        plugin.location(new JSONArray());
        ShadowApplication app = shadowOf(host.getApplication());
        // the SDK binds from its own thread
        for (int i = 0; i < 100 && app.getBoundServiceConnections().isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, app.getBoundServiceConnections().size());
        // The plug-in's onPause, not the activity's, releases the locator here. Unbinding also
        // happens off the test thread, so it is polled the same way.
        plugin.onPause();
        for (int i = 0; i < 100 && app.getUnboundServiceConnections().isEmpty(); i++) Thread.sleep(50);
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    /** The text location() hands to callback (a fix) or error (AMap's error code). */
    @Test
    public void locateResultText() {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(28.19);
        fix.setCity("长沙市");
        // With no error code set, the string carries the fix's fields under capitalised keys such
        // as Latitude and City.
        DataMap text = new DataMap(GaodeUtils.getLocateResultStr(fix));
        assertEquals(28.19, text.getDouble("Latitude"), 1e-9);
        assertEquals("长沙市", text.getString("City"));
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        // With an error code set, the string carries that code under the key 错误码: with the colon
        // included.
        assertEquals(AMapLocation.ERROR_CODE_FAILURE_CONNECTION, new DataMap(GaodeUtils.getLocateResultStr(fix)).getInt("错误码:"));
    }

    /** selectLocation: the arguments place the map; the confirmed address comes back through callback. */
    @Test
    public void selectLocationReturnsConfirmedAddress() throws Exception {
        // Arguments are read as a flag, longitude, latitude and zoom: 112.97 comes back as the
        // camera's longitude, 28.19 as its latitude and 12 as its zoom.
        plugin.selectLocation(new JSONArray("[false, 112.97, 28.19, 12]"));
        ShadowActivity.IntentForResult request = request();
        SelectLocationActivity screen = Robolectric.buildActivity(SelectLocationActivity.class, request.intent).setup().get();
        // The load callback is fired by hand, because the camera asserts below depend on the
        // screen having handled it.
        screen.mapLoadedListener.onMapLoaded();
        CameraPosition camera = map(screen).getCameraPosition();
        assertEquals(28.19, camera.target.latitude, 1e-6);
        assertEquals(112.97, camera.target.longitude, 1e-6);
        assertEquals(12f, camera.zoom, 0f);

        // AMap's geocoder answers from its servers: its answer is handed to the screen here
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("湖南省长沙市芙蓉区五一大道");
        // 200 is the search radius and GeocodeSearch.AMAP the coordinate type, matching a query
        // the screen could have sent itself.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(28.19, 112.97), 200, GeocodeSearch.AMAP);
        // 1000 is the code the screen treats as success, so it offers the formatted address in a
        // confirmation dialog.
        screen.geocodeSearchListener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper, so the screen's result is set before
        // it is read.
        ShadowLooper.idleMainLooper();
        // Robolectric does not pass a finished screen's result to its caller. It is handed to the
        // host here, whose onActivityResult reaches the pending plug-in.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        DataMap result = new DataMap(results.get(0));
        assertEquals("湖南省长沙市芙蓉区五一大道", result.getString("LocationDesc"));
        assertEquals(28.19, result.getDouble("Latitude"), 1e-6);
    }

    /** markMap: each point keeps its own icon, the view fits the points, and a confirmed point comes back. */
    @Test
    public void markMapReturnsConfirmedPoint() throws Exception {
        // The point list comes first, then two flags given as strings. The first point names a
        // drawable by resource name; the second has no Icon.
        plugin.markMap(new JSONArray("[[{Latitude:28.19,Longitude:112.97,Title:'A',Snippet:'B',Icon:'map_click'},"
                + "{Latitude:28.29,Longitude:112.87}], 'true', 'false']"));
        ShadowActivity.IntentForResult request = request();
        Bundle bundle = request.intent.getBundleExtra("Mark_map_bundle");
        IDataset points = new DatasetList(bundle.getString("MARK_DATA"));
        // The plug-in turns the icon name into its resource id before starting the screen, and a
        // point without an icon gets 0.
        assertEquals(R.drawable.map_click, points.getData(0).getInt("Icon"));
        assertEquals(0, points.getData(1).getInt("Icon"));

        MarkMapActivity screen = Robolectric.buildActivity(MarkMapActivity.class, request.intent).setup().get();
        List<Marker> markers = map(screen).getMapScreenMarkers();
        assertEquals(2, markers.size());
        // Marker order on screen is not relied on; the titled point is picked by its title.
        Marker a = markers.get(0).getTitle() != null ? markers.get(0) : markers.get(1);
        // Per the assertions below, the confirmed point is the one whose info window is open.
        a.showInfoWindow();
        ShadowLooper.idleMainLooper();
        View ok = screen.findViewById(R.id.mapComfirmBtn);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        DataMap result = new DataMap(results.get(0));
        assertEquals("A", result.getString("Title"));
        assertEquals("B", result.getString("Snippet"));
        assertEquals(112.97, result.getDouble("Longitude"), 1e-6);
    }

    /** A marker without an address is reverse-geocoded by AMap; with its servers unreachable the screen shows AMap's error. */
    @Test
    public void unreachableGeocoderShowsError() throws Exception {
        // A single point object, not a list, and without any address field.
        plugin.markMap(new JSONArray("[{Latitude:28.19,Longitude:112.97}, 'false', 'false']"));
        MarkMapActivity screen = Robolectric.buildActivity(MarkMapActivity.class, request().intent).setup().get();
        // Clicking such a marker starts reverse geocoding on the SDK's thread. With the network
        // cut, the failure arrives as a toast, which is polled for.
        screen.markerClickListener.onMarkerClick(map(screen).getMapScreenMarkers().get(0));
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("http或socket连接失败 - ConnectionException", ShadowToast.getTextOfLatestToast());
    }

    /** The demo screen opens MarkMapActivity with the points it is given. */
    @Test
    public void demoScreenOpensMarkMap() {
        // The demo screen calls markMap directly. Its third argument ends up as MARK_IS_JUMP in
        // the bundle.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.markMap(new DatasetList("[{Latitude:28.19,Longitude:112.97}]"), false, true);
        Bundle bundle = shadowOf(screen).getNextStartedActivityForResult().intent.getBundleExtra("Mark_map_bundle");
        assertEquals(true, bundle.getBoolean("MARK_IS_JUMP"));
        assertEquals(1, new DatasetList(bundle.getString("MARK_DATA")).size());
    }
}
