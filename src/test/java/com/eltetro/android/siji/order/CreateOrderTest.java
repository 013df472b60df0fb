/*
 * Tests the walk-in order screen, CreateOrder2Activity. It is opened from the main screen's submit
 * button in the first test and set up directly after login in the second. Helpers type into
 * fields, catch a newly raised alert, poll a field's text, feed a GPS fix through the shadowed
 * LocationManager, and check that an activity finished with RESULT_OK. The first test shows that
 * creation is refused until a location is known, then finds the new order on the stub server and
 * on the main screen once the result is handed back. The second test covers the phone-number
 * checks.
 */
package com.eltetro.android.siji.order;

import static com.eltetro.android.siji.jpush.PushTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.eltetro.android.siji.*;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class CreateOrderTest extends AppTestBase {

    /**
     * setText fires the field's text watchers, which is how typing a phone number starts the
     * customer lookup seen in the tests.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the alert shown on typing the number and pressing the button (if any), or null. */
    static String alertOn(Activity a, int button, String phone) {
        // The latest dialog is taken before acting so that an alert left from an earlier step is
        // not counted as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(a, R.id.phonenum, phone);
        // Button 0 means type only, so alerts raised by the text watcher alone are caught.
        if (button != 0) a.findViewById(button).performClick();
        AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
        // Comparison is by identity: no new AlertDialog instance gives null.
        return now == before ? null : shadowOf(now).getMessage().toString();
    }

    static void waitText(final Activity a, final int id, final String expected) throws Exception {
        // Polls until the field holds exactly the expected text, since the name lookup finishes
        // asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, id).equals(expected);
            }
        });
    }

    /** A GPS fix from the location service. */
    static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Unlike OrderTestBase.fix, this neither advances the app clock nor stamps a time on the
        // Location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Runs the main looper so that location listeners receive the fix before the caller goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    static void finished(final Activity a) throws Exception {
        waitForFinish(a);
        // Only an activity that finished with RESULT_OK counts as a created order.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void walkInOrderNeedsALocationAndBecomesTheCurrentOrder() throws Exception {
        // Clearing the cached position makes the screen behave as if no fix has arrived yet.
        ExLocationClient.latLng = null; // no fix yet
        MainActivity main = onOrderTab(UID, false);
        main.findViewById(R.id.submit).performClick();
        CreateOrder2Activity create = follow(main, CreateOrder2Activity.class).get();
        type(create, R.id.phonenum, "13912345678");
        waitText(create, R.id.customername, "张先生");
        assertFalse(create.findViewById(R.id.customername).isEnabled());
        type(create, R.id.cartype, "SUV");
        type(create, R.id.carnumber, "京N88888");
        // Submitting with no position raises the location alert instead of creating the order.
        assertTrue(alertOn(create, R.id.submit, "13912345678").contains("还未获得当前位置信息，无法创建订单"));

        fix(39.915, 116.404);
        create.findViewById(R.id.submit).performClick();
        finished(create);
        // awaitRow finds the row the stub server stored for driver 1; carName joins type and
        // number with a comma.
        assertEquals("SUV,京N88888", awaitRow("orders", "orderNum", "O30022", "driverId", "1").getString("carName"));
        // Robolectric does not pass results back on its own, so create's result intent is handed
        // to main to let it show the current order.
        shadowOf(main).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals("O30022", text(main, R.id.ordernuminfo));
        assertEquals("张先生", text(main, R.id.ordercustomername));
        assertEquals("京N88888", text(main, R.id.ordercarnumber));
        assertTrue(SessionShip.isOrdering());
    }

    @Test
    public void phoneNumberRules() throws Exception {
        login(UID, PASSWORD);
        CreateOrder2Activity create = Robolectric.setupActivity(CreateOrder2Activity.class);
        String rejected = "您输入的电话号码不符合规则";
        // rejected while typing: 11 digits not starting with 1, more than 11
        assertEquals(rejected, alertOn(create, 0, "23912345678"));
        assertEquals(rejected, alertOn(create, 0, "139123456789"));
        // a known number fills the name and locks it; any other length clears and unlocks it
        type(create, R.id.phonenum, "13698765432");
        waitText(create, R.id.customername, "李女士");
        assertFalse(create.findViewById(R.id.customername).isEnabled());
        // Ten digits is neither a full number nor a lookup hit, so the name is cleared and
        // unlocked.
        type(create, R.id.phonenum, "1369876543");
        assertEquals("", text(create, R.id.customername));
        assertTrue(create.findViewById(R.id.customername).isEnabled());
        // only 6, 8 or 11 digits are sent on (an empty name stops these next)
        for (String tooShort : new String[] { "12345", "1234567", "1369876543" }) {
            // The number is the assertion message, so a failure names the input that slipped
            // through.
            assertEquals(tooShort, rejected, alertOn(create, R.id.submit, tooShort));
        }
        for (String ok : new String[] { "123456", "12345678" }) {
            // Six and eight digits pass the phone check (no alert), and submission stops at the
            // empty-name toast.
            assertNull(ok, alertOn(create, R.id.submit, ok));
            assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
        }
    }
}
