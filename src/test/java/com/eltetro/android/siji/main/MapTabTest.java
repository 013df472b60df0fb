/*
 * Tests the map tab: centring on the first GPS location, the reverse-geocoded place label, return
 * drivers shown as markers and as list rows, the map/list switch, pull-to-refresh, calling a
 * driver or the service centre, and the route drawn for a current order. The helpers reach the
 * fragment's map state through ReflectionHelpers, reading fields such as mBaiduMap, myMarker,
 * curGeoCoderPoi and markerModelMap, so renaming those fields breaks them. Most tests follow
 * openMap or openFixed: log in, open the map tab, preset the geocoder answer, send a location,
 * then wait for the expected number of driver markers. The main and map fields hold the activity
 * and fragment that those helpers set.
 */
package com.eltetro.android.siji.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.model.DriverReturnModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class MapTabTest extends AppTestBase {
    private MainActivity main;
    private TabMapFragment map;

    @Test
    public void firstFixCentresTheMapNamesThePlaceAndAsksForReturnDrivers() throws Exception {
        openMap(UID);
        answerPlace("王府井", 39.915, 116.404);
        fix(39.915, 116.404);
        while (own() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("正在定位...", label());
        assertAt(own().getPosition(), 39.915, 116.404);
        // The camera target is moved to the location as well.
        assertAt(status().target, 39.915, 116.404);
        waitForDrivers(5);
        assertEquals("王府井", label());
        assertEquals(1, markers().size() - drivers().size());   // one own marker, redrawn with the name
        assertEquals("陈刚 SJ2001 420米", row(1));               // nearest to the fix first
        assertEquals(0, polylines());                            // no current order, no route
    }

    @Test
    public void returnDriversShowOnMapAndListAndTheSwitchTogglesThem() throws Exception {
        openFixed(UID);
        ImageView toggle = (ImageView) main.findViewById(R.id.map_list_switch);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // One click hides the map area, shows the list and swaps the icon to the map image. A
        // second click reverses all three.
        toggle.performClick();
        assertEquals(View.GONE, map.getView().findViewById(R.id.map_area).getVisibility());
        assertEquals(View.VISIBLE, listView().getVisibility());
        assertEquals(R.drawable.white_map, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        ListView rows = listView().getRefreshableView();
        // getCount of the inner ListView includes header and footer views, so they are subtracted
        // to count only the driver rows.
        assertEquals(5, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        toggle.performClick();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.map_area).getVisibility());
        assertEquals(View.GONE, listView().getVisibility());
        assertEquals(R.drawable.white_list, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullingTheListRefreshesItFromTheServer() throws Exception {
        openMap(UID);
        main.findViewById(R.id.map_list_switch).performClick();
        pull();                                                  // before the first fix: nothing to ask
        assertFalse(listView().isRefreshing());
        answerPlace("王府井", 39.915, 116.404);
        fix(39.915, 116.404);
        waitForDrivers(5);
        // 郑凯 (374 m away) starts his return trip
        StubServer.start().data.getJSONArray("drivers").getJSONObject(9).put("isReturn", "1");
        // The pull asks the server again at the same location, and the edited driver now makes
        // six.
        pull();
        waitForDrivers(6);
        assertEquals("郑凯 SJ2005 375米", row(1));
        assertFalse(listView().isRefreshing());
    }

    @Test
    public void aPullThatGetsNoAnswerEndsWithAFailure() throws Exception {
        openFixed(UID);
        main.findViewById(R.id.map_list_switch).performClick();
        // signed in on another phone: the server refuses this session with a non-JSON answer
        StubServer.start().data.getJSONArray("drivers").getJSONObject(0).put("signtick", "elsewhere");
        pull();
        // The failure must end with the toast and with the list no longer in its refreshing state.
        waitForToast("获取返程司机失败，请稍后再试");
        assertFalse(listView().isRefreshing());
    }

    @Test
    public void tappingADriverInTheListAsksToCallHim() throws Exception {
        openFixed(UID);
        main.findViewById(R.id.map_list_switch).performClick();
        // Position 1 is the first driver, because position 0 is the list's header.
        assertEquals("陈刚", ((DriverReturnModel) listView().getRefreshableView().getItemAtPosition(1)).getName());
        clickRow(1);
        confirmCall("是否给 陈刚 拨打电话\n电话号码：13900002001", "tel:13900002001");
        clickRow(4);                                             // 吴军 has no phone
        assertEquals("无效电话号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingADriverMarkerAsksToCallHim() throws Exception {
        openFixed(UID);
        tap(marker("刘洋"));
        confirmCall("是否给 刘洋 拨打电话\n电话号码：13900002002", "tel:13900002002");
    }

    @Test
    public void aCurrentOrderGetsARouteFromHereToItsStart() throws Exception {
        openWithOrder();
        // With an order, the same location also drives the route search. Four return drivers are
        // expected around this point.
        answerPlace("国贸", 39.909, 116.461);
        fix(39.909, 116.461);
        waitForDrivers(4);
        assertEquals("国贸", label());
        assertEquals(1, polylines());                            // three searches, one route left
        assertAt(status().target, 39.909, 116.461);              // fitted to the route's span
        // The zoom the route fit produces is compared within 0.01.
        assertEquals(21f, status().zoom, 0.01);
        tap(marker("刘洋"));                                      // driver markers still call after a route
        confirmCall("是否给 刘洋 拨打电话\n电话号码：13900002002", "tel:13900002002");
    }

    @Test
    public void aRoutePlaceNotFoundSaysSo() throws Exception {
        openWithOrder();
        answerPlace("国贸", 39.909, 116.461);
        fix(39.909, 116.461);
        while (own() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // The empty geocoder answer is swapped in only after the own marker exists, so the later
        // route lookups find nothing. That should end in the not-found toast and no polyline.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.<Address>emptyList());
        waitForDrivers(4);
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
        assertEquals(0, polylines());
    }

    @Test
    public void refreshAnimatesAndRecentresOnTheNextFix() throws Exception {
        openFixed(UID);
        ImageView refresh = (ImageView) map.getView().findViewById(R.id.refresh);
        refresh.performClick();
        // 300 ms after refresh is clicked, the icon shows the refresh2 image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(R.drawable.refresh2, shadowOf(refresh.getDrawable()).getCreatedFromResId());
        answerPlace("西单", 39.913, 116.374);
        fix(39.913, 116.374);
        ShadowLooper.idleMainLooper();
        assertAt(status().target, 39.913, 116.374);
        assertAt(own().getPosition(), 39.913, 116.374);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(1).equals("陈刚 SJ2001 2.9公里");      // asked around the new point
            }
        });
        assertEquals("西单", label());
        // After another 500 ms the icon is back to target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.drawable.target, shadowOf(refresh.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serviceButtonCallsTheServiceCentre() throws Exception {
        openMap(UID);
        map.getView().findViewById(R.id.service).performClick();
        // The number is read from the app's string resource, so the test follows any change to it.
        String tel = main.getString(R.string.service_call_no);
        confirmCall("是否拨打客服中心电话\n电话号码：" + tel, "tel:" + tel);
    }

    /** Rule: the list shows the server's great-circle distance, nearest first, metres then kilometres. */
    @Test
    public void listShowsGreatCircleDistancesNearestFirst() throws Exception {
        openFixed(UID);
        // Rows in list order, nearest first: distances below a kilometre are whole metres, and
        // larger ones are kilometres with one decimal place.
        String[] rows = { "陈刚 SJ2001 420米", "刘洋 SJ2002 3.1公里", "周平 SJ2003 6.0公里", "吴军 SJ2004 7.5公里",
            "冯涛 SJ2006 22.5公里" };
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(i + 1));
    }

    /** Rule: each marker stands at its own driver, the own marker calls nobody, a refresh leaves no stale marker. */
    @Test
    public void markersMapToTheirDrivers() throws Exception {
        openFixed(UID);
        // Every driver marker's position must equal its model's lat and lon, parsed from their
        // string form.
        for (Map.Entry<Marker, DriverReturnModel> e : drivers().entrySet()) {
            DriverReturnModel d = e.getValue();
            assertAt(e.getKey().getPosition(), Double.parseDouble(d.getLat()), Double.parseDouble(d.getLon()));
        }
        assertAt(marker("冯涛").getPosition(), 40.05, 116.6);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the own marker must create no dialog, shown by the latest dialog staying the
        // same object.
        tap(own());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        tap(marker("吴军"));
        assertEquals("无效电话号码", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.map_list_switch).performClick();
        // The old marker is held across the pull. Afterwards the same driver has a new marker, the
        // old one has left the overlays, and six markers remain: five drivers plus the own marker.
        final Marker old = marker("陈刚");
        pull();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return marker("陈刚") != old;
            }
        });
        assertEquals(6, markers().size());
        assertFalse(markers().contains(old));
    }

    // --- helpers ---

    private void openMap(String uid) throws Exception {
        main = login(uid, PASSWORD);
        main.findViewById(R.id.tab_map).performClick();
        // Idling lets the tab's fragment transaction run before the content container is queried.
        ShadowLooper.idleMainLooper();
        map = (TabMapFragment) main.getFragmentManager().findFragmentById(R.id.content);
    }

    private void openFixed(String uid) throws Exception {
        // This is the state most tests start from: the map centred on this place with five return
        // drivers loaded.
        openMap(uid);
        answerPlace("王府井", 39.915, 116.404);
        fix(39.915, 116.404);
        waitForDrivers(5);
    }

    /** Driver 2003 holds a taken order; the order tab fetches it before the map tab is opened. */
    private void openWithOrder() throws Exception {
        main = login("2003", PASSWORD);
        main.findViewById(R.id.tab_order).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The order model can still be null until the fetch completes, so it is
                // null-checked before reading its number.
                return SessionShip.getOrderModel() != null && SessionShip.getOrderModel().getOrderNum().equals("O30013");
            }
        });
        main.findViewById(R.id.tab_map).performClick();
        ShadowLooper.idleMainLooper();
        map = (TabMapFragment) main.getFragmentManager().findFragmentById(R.id.content);
    }

    private static void answerPlace(String name, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setLocality("北京市");
        a.setLatitude(lat);
        a.setLongitude(lon);
        // The shadow geocoder returns this single address for every reverse lookup until it is
        // replaced, so it must be set before the location that triggers the lookup.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(a));
    }

    /** A GPS fix, one request interval after the last one. */
    private static void fix(double lat, double lon) {
        // The looper is not drained after the location is simulated, so callers must wait or idle
        // before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }

    private void waitForDrivers(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // markerModelMap holds only driver markers, so the own marker is never counted
                // here.
                return drivers().size() == count;
            }
        });
    }

    private BaiduMap baiduMap() {
        return ReflectionHelpers.getField(map, "mBaiduMap");
    }

    private MapStatus status() {
        // mapStatus holds the camera target and zoom that the tests assert on.
        return ReflectionHelpers.getField(baiduMap(), "mapStatus");
    }

    private List<Marker> markers() {
        List<Marker> out = new ArrayList<Marker>();
        // Reads the map's live overlays list on every call, so the result reflects the latest
        // redraw and excludes markers that were removed.
        for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(baiduMap(), "overlays")) {
            if (o instanceof Marker) out.add((Marker) o);
        }
        return out;
    }

    private int polylines() {
        int n = 0;
        for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(baiduMap(), "overlays")) {
            if (o instanceof Polyline) n++;
        }
        return n;
    }

    private Marker own() {
        return ReflectionHelpers.getField(map, "myMarker");
    }

    private String label() {
        return ReflectionHelpers.getField(map, "curGeoCoderPoi");
    }

    private Map<Marker, DriverReturnModel> drivers() {
        return ReflectionHelpers.getField(map, "markerModelMap");
    }

    private Marker marker(String name) {
        // Returns the first driver marker whose model has this name, or null if there is none.
        for (Map.Entry<Marker, DriverReturnModel> e : drivers().entrySet()) {
            if (e.getValue().getName().equals(name)) return e.getKey();
        }
        return null;
    }

    private void tap(Marker m) {
        // Calls the listener the fragment registered on the map, just as a tap would, then drains
        // the looper so any dialog or toast is shown.
        ReflectionHelpers.<BaiduMap.OnMarkerClickListener>getField(baiduMap(), "onMarkerClickListener").onMarkerClick(m);
        ShadowLooper.idleMainLooper();
    }

    private PullToRefreshListView listView() {
        return (PullToRefreshListView) map.getView().findViewById(R.id.listview);
    }

    /** Drags the list down past its header and lets go. */
    private void pull() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));   // lays the list out
        PullToRefreshListView v = listView();
        long t = SystemClock.uptimeMillis();
        // One continuous drag from y 50 down to 900 in 20-pixel steps, with every event sharing
        // one timestamp, is long enough to pass the header and trigger a refresh when released.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 900; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        // A second of looper time lets the refresh request start and the list's state update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String row(int position) {
        ListView list = listView().getRefreshableView();
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so it
        // works even while the list is hidden. The result is name, number and distance joined by
        // single spaces.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.bh)).getText()
                + " " + ((TextView) v.findViewById(R.id.distance)).getText();
    }

    private void clickRow(int position) {
        ListView list = listView().getRefreshableView();
        // A fresh row view for the position is enough for performItemClick to reach the list's
        // item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private void confirmCall(String message, String uri) {
        // Checks the latest dialog's message, confirms it, and expects main to start an
        // ACTION_CALL intent with exactly this tel URI.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getData().toString());
    }

    private static void assertAt(LatLng p, double lat, double lon) {
        // A 1e-9 degree tolerance means coordinates must pass through unchanged and not be rounded
        // or shifted.
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lon, p.longitude, 1e-9);
    }
}
