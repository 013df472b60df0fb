/*
 * Tests the main screen after login: switching tabs, refreshing the driver, the version-check
 * dialog, logout with the back key, unread badges, resuming a running order, and location plus
 * compass uploads. Static helpers are shared with other tests. driver returns a driver's live JSON
 * row from the stub server, field reads a key under the server's lock, dialogAfter waits for a
 * newer showing alert dialog, and click performs a click and drains the main looper. Tests edit
 * the server's data in place before logging in or refreshing, so the order of those steps inside
 * each test matters.
 */
package com.eltetro.android.siji.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.order.OrderActuaryActivity;
import com.eltetro.android.siji.order.OrderingActivity;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

public class MainScreenTest extends AppTestBase {

    /**
     * Scans the drivers array under the server's lock and returns the live row, so a caller's put
     * is seen by the server. If the uid is missing, the unbounded loop runs past the end and
     * getJSONObject throws a JSONException.
     */
    public static JSONObject driver(String uid) throws Exception {
        StubServer s = StubServer.start();
        synchronized (s) {
            for (int i = 0; ; i++) {
                JSONObject d = s.data.getJSONArray("drivers").getJSONObject(i);
                if (d.getString("uid").equals(uid)) return d;
            }
        }
    }

    /**
     * Locks the same server object that driver locks, so the read does not interleave with any
     * code holding that lock. optString gives an empty string for a missing key.
     */
    public static String field(JSONObject row, String key) {
        synchronized (StubServer.start()) {
            return row.optString(key);
        }
    }

    /** Waits for a new alert dialog (not a progress dialog) after `before`. */
    public static AlertDialog dialogAfter(final AlertDialog before) throws Exception {
        // ProgressDialog is an AlertDialog, so it is excluded. Requiring isShowing skips a dialog
        // that was created but has already been dismissed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != before && !(d instanceof android.app.ProgressDialog) && d.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(View v) {
        // Idling runs whatever the click posted, so the UI has settled by the time click returns.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsSwitchContentAndTitleAndRefreshReloadsTheDriver() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        TextView title = (TextView) main.findViewById(R.id.title);
        // These three arrays run in parallel: index i gives a tab, its title string and the
        // fragment class it should show.
        int[] tabs = { R.id.tab_order, R.id.tab_map, R.id.tab_more, R.id.tab_status };
        int[] titles = { R.string.tab_order_title, R.string.tab_map_title, R.string.tab_more_title, R.string.tab_status_title };
        Class<?>[] types = { TabOrderFragment.class, TabMapFragment.class, TabMoreFragment.class, TabStatusFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            click(main.findViewById(tabs[i]));
            assertEquals(main.getString(titles[i]), title.getText().toString());
            Fragment shown = main.getFragmentManager().findFragmentById(R.id.content);
            assertEquals(types[i], shown.getClass());
            // The map/list switch is visible only on the map tab (index 1). The refresh button is
            // visible only on the order and status tabs (indexes 0 and 3).
            assertEquals(i == 1, main.findViewById(R.id.map_list_switch).getVisibility() == View.VISIBLE);
            assertEquals(i == 0 || i == 3, main.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        }
        // Editing the live driver row makes the stub server return the new balance, and clicking
        // refresh requests it.
        driver(UID).put("balance", "700.50");
        click(main.findViewById(R.id.refresh));
        final TextView balance = (TextView) main.findViewById(R.id.balance);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return balance.getText().toString().equals("700.50");
            }
        });
        // The refreshed balance must also be stored in the session's driver info, not only
        // displayed.
        assertEquals("700.50", SessionShip.getDriverInfoModel().getBalance());
    }

    @Test
    public void versionDialogOnlyWhenTheServerVersionDiffersAndMandatoryHasNoCancel() throws Exception {
        // This is the server's live version object, so later put calls change what the next login
        // receives.
        JSONObject version = StubServer.start().data.getJSONObject("version");
        // same as the app's versionName: no dialog
        MainActivity main = login(UID, PASSWORD);
        // When no dialog is expected there is no condition to wait on, so the test gives the
        // version answer about a second (100 rounds of 10 ms) to arrive.
        for (int i = 0; i < 100; i++) { // let the version answer come
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes if there is no dialog, if only a progress dialog exists, or if the latest dialog
        // is no longer showing.
        assertTrue(latest == null || latest instanceof android.app.ProgressDialog || !latest.isShowing());
        main.finish();

        // A differing version with necessary 0 should give an optional dialog with a visible
        // negative button, and cancelling it keeps the main screen open.
        version.put("version", "1.1").put("necessary", "0");
        main = login(UID, PASSWORD);
        AlertDialog optional = dialogAfter(latest);
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());
        main.finish();

        // necessary 1 makes the update mandatory. The dialog hides its negative button, and
        // confirming opens the version's url with ACTION_VIEW and finishes the main screen.
        version.put("necessary", "1");
        main = login(UID, PASSWORD);
        AlertDialog mandatory = dialogAfter(optional);
        assertTrue(shadowOf(mandatory).getMessage().toString().contains("修复已知问题"));
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(mandatory.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(version.getString("url"), view.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksToLogoutAndConfirmLogsOut() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The first back press only asks for confirmation, and the negative button keeps the
        // activity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = dialogAfter(before);
        assertEquals("是否确定注销？", shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second prompt is awaited relative to the first one, so the dismissed first dialog
        // cannot satisfy the wait.
        click(dialogAfter(ask).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // Logout clears SessionShip.Id at once. The server's signtick is cleared asynchronously,
        // so it is polled.
        assertNull(SessionShip.Id);
        final JSONObject me = driver(UID);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(me, "signtick").isEmpty();
            }
        });
    }

    @Test
    public void noticeBadgeAtLoginAndOrderBadgeClearedByTheOrderTab() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        ImageView notice = (ImageView) main.findViewById(R.id.untreat_more);
        ImageView order = (ImageView) main.findViewById(R.id.untreat_order);
        // UID has unread notices at login, so the notice badge has a drawable while the order
        // badge starts empty.
        assertNotNull(notice.getDrawable());
        assertNull(order.getDrawable());
        main.setOrderUntreat(true); // as a new-order push does while the order tab is closed
        assertNotNull(order.getDrawable());
        // Opening the order tab clears the order badge.
        click(main.findViewById(R.id.tab_order));
        assertNull(order.getDrawable());
        main.finish();
        // 2001 has read every notice
        StubServer s = StubServer.start();
        // Adds driver 2001's id to every notice's readBy under the server lock before that driver
        // logs in, so its notice badge should be empty.
        synchronized (s) {
            for (int i = 0; i < s.data.getJSONArray("notices").length(); i++)
                s.data.getJSONArray("notices").getJSONObject(i).getJSONArray("readBy").put(driver("2001").getString("id"));
        }
        main = login("2001", PASSWORD);
        assertNull(((ImageView) main.findViewById(R.id.untreat_more)).getDrawable());
    }

    @Test
    public void runningOrderAtLoginOpensTheMeterOrTheFareScreen() throws Exception {
        // Each case gives a driver uid, the order number that driver holds at login, and the
        // activity that login should open for it.
        String[][] cases = { { "2005", "O30020", OrderingActivity.class.getName() },
            { "2006", "O30021", OrderActuaryActivity.class.getName() } };
        for (final String[] c : cases) {
            MainActivity main = login(c[0], PASSWORD);
            assertEquals(c[2], waitForStarted(main).getComponent().getClassName());
            assertEquals(c[1], SessionShip.getOrderModel().getOrderNum());
            main.finish();
        }
    }

    @Test
    public void eachFixIsUploadedWithTheCompassDirectionAndThePlaceIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registering an accelerometer and a magnetometer with the shadow sensor manager before
        // login gives the app sensors to listen to for the compass.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(acc);
        shadowOf(sensors).addSensor(mag);
        Address place = new Address(Locale.CHINA);
        place.setLocality("北京市");
        place.setFeatureName("王府井大街");
        // The shadow geocoder answers every reverse lookup with this place, which is where
        // ExLocationClient's city and poi come from.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(place));
        login(UID, PASSWORD);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final JSONObject me = driver(UID);

        fix(lm, 39.9, 116.4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(me, "lat").equals("39.9") && "王府井大街".equals(ExLocationClient.poi);
            }
        });
        assertEquals("北京市", ExLocationClient.city);
        // the phone faces east: the field's north is its -x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
        // With gravity along +z the phone lies flat. The horizontal field along -x puts the top of
        // the phone (+y) 90 degrees clockwise from north. The -40 z part is vertical and does not
        // affect the heading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] { -20, 0, -40 }).build());
        assertEquals(90f, ExLocationClient.direction, 0.5f);
        assertEquals("正东", ExLocationClient.direc);

        // Advancing the main looper by one upload period makes the second location arrive a full
        // period after the first.
        ShadowLooper.idleMainLooper(SessionShip.getPeriod(), TimeUnit.MILLISECONDS);
        fix(lm, 39.91, 116.41);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(me, "lat").equals("39.91");
            }
        });
        // The second upload carries the compass heading set between the two locations, in
        // String.valueOf form, as its course.
        assertEquals(String.valueOf(ExLocationClient.direction), field(me, "course"));
    }

    /**
     * Builds a GPS location stamped with both the wall-clock time and the elapsed-realtime clock,
     * hands it to the shadow LocationManager, then drains the looper so listeners run.
     */
    private static void fix(LocationManager lm, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }
}
