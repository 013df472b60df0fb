package com.eltetro.android.siji.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Helpers of the order screens' tests: sounds, GPS fixes, server rows, started screens. */
public abstract class OrderTestBase extends AppTestBase {
    /**
     * Sum of every shift this test made; clockBack's later(-shifted) brings both server_tm and
     * this sum back to 0.
     */
    private static long shifted = 0;

    /** As in a new app process: no charge rules cached by another test's order. */
    @Before
    public void freshRules() {
        ReflectionHelpers.setStaticField(ChargeRuleClass.class, "_Instance", null);
    }

    /** The app's clock back; no sent SMS left for the next test (SmsManager's default is one instance). */
    @After
    public void clockBack() {
        later(-shifted);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Media info for the meter's raw sounds (host setup, else MediaPlayer.create gives null). */
    static void sounds() {
        for (int id : new int[] { R.raw.djksmusic, R.raw.djjsmusic, R.raw.beep }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.eltetro.android.siji/" + id),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Time passes: the app's clock (DateTimeUtility, java.util.Date based) and the looper's move on. */
    static void later(long millis) {
        long serverTm = ReflectionHelpers.getStaticField(DateTimeUtility.class, "server_tm");
        ReflectionHelpers.setStaticField(DateTimeUtility.class, "server_tm", serverTm + millis);
        shifted += millis;
        // The looper always advances one second here, whatever millis is, negative millis
        // included; only server_tm moves by millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** A GPS fix one second after the last (the location shadow drops closer ones). */
    static void fix(double lat, double lon) {
        later(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * First row of the stub server's table whose key equals value, or null. A row without that key
     * reads as "" through optString. The row is the server's own object, so put() on it changes
     * what the server serves.
     */
    static JSONObject row(String table, String key, String value) throws Exception {
        JSONArray all = StubServer.start().data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
        }
        return null;
    }

    /** Server state: the driver has taken the order and ended it (state 4, waiting for checkout). */
    static void ended(String orderNum, String driverId) throws Exception {
        // Throws NullPointerException when no order or driver row matches.
        row("orders", "orderNum", orderNum).put("status", "4").put("driverId", driverId);
        row("drivers", "id", driverId).put("isOrdering", "4");
    }

    /** Waits until the activity starts one of the given type, then runs it. */
    static <T extends Activity> ActivityController<T> opened(final Activity from, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peek, not get: the intent stays queued for buildActivity below.
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && type.getName().equals(next.getComponent().getClassName());
            }
        });
        // Takes the intent peeked above; setup() runs create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * If the wait runs out, asserting again reports the expected and actual text instead of a bare
     * timeout.
     */
    static void waitText(final Activity a, final int id, final String expected) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(text(a, id));
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, text(a, id));
        }
    }

    /**
     * Both halves of a press: Activity handles Back on the key-up that follows a tracked key-down.
     */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
