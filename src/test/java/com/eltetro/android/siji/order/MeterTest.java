/*
 * Runs the meter screen, OrderingActivity, for driver 2005's order O30020 against the stub server.
 * GPS fixes come from OrderTestBase.fix, which moves the app clock a second per fix, and later()
 * moves it further. Each test calls sounds() before opening the meter. The tests follow distance
 * and price from fixes, the waiting state with its SMS and status upload, and restoring the meter
 * after the activity is destroyed and rebuilt from the same intent. They also cover ending into
 * the fare screen, waiting before driving, and reading a stored distance back under a
 * comma-decimal locale.
 */
package com.eltetro.android.siji.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.main.MainActivity;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class MeterTest extends OrderTestBase {

    @Test
    public void meterDrivesOverGpsWaitsIsRestoredAndEndsIntoTheFareScreen() throws Exception {
        // Must run before the meter opens, or its sounds cannot be created.
        sounds();
        MainActivity main = login("2005", PASSWORD);              // 郑凯, O30020 in state 3
        ActivityController<OrderingActivity> first = opened(main, OrderingActivity.class);
        // The intent is kept so that later controllers rebuild the same meter for the same order.
        Intent intent = first.getIntent();
        OrderingActivity meter = first.get();
        waitText(meter, R.id.price, "39");                       // CR01 flag fall at 0 km
        assertEquals("代驾", text(meter, R.id.orderswitch));
        meter.findViewById(R.id.orderinfo).performClick();
        back(meter);                                             // Back closes the detail panel first
        assertEquals(View.GONE, meter.findViewById(R.id.orderinfopage).getVisibility());
        assertFalse(meter.isFinishing());
        back(meter);                                             // nothing timed yet: Back leaves
        assertTrue(meter.isFinishing());
        // The first instance is torn down completely before a second is built from the same
        // intent.
        first.pause().stop().destroy();

        ActivityController<OrderingActivity> running = Robolectric.buildActivity(OrderingActivity.class, intent).setup();
        meter = running.get();
        waitText(meter, R.id.price, "39");
        meter.findViewById(R.id.orderswitch).performClick();    // 代驾: StartOrder
        waitText(meter, R.id.orderswitch, "结束代驾");
        // row returns the stub server's own JSONObject, so later server-side updates show up in it
        // without another lookup.
        final JSONObject order = row("orders", "orderNum", "O30020");
        assertTrue(order.has("startTime"));
        fix(39.9930, 116.353);                                   // first point
        // 0.0003 degrees of latitude is about 33 m.
        fix(39.9933, 116.353);                                   // 33 m
        fix(39.9934, 116.353);                                   // 11 m: under 25 m, dropped
        fix(39.9937, 116.353);                                   // 44 m from the last point: 78 m, uploaded
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return order.optJSONArray("track") != null;
            }
        });
        // 78 m rounds to 0.1 km.
        assertEquals("0.1", text(meter, R.id.distance));
        fix(40.1000, 116.353);                                   // 11.8 km more
        assertEquals("11.9", text(meter, R.id.distance));
        assertEquals("59", text(meter, R.id.price));            // 39 + one 5 km unit of 20
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The long jump is uploaded as a second track point.
                return order.optJSONArray("track").length() == 2;
            }
        });
        back(meter);
        assertFalse(meter.isFinishing());                        // Back does nothing while the order runs

        meter.findViewById(R.id.waitswitch).performClick();      // 等待: SMS and waiting status
        assertEquals("等待中", text(meter, R.id.waitswitch));
        assertEquals("继续代驾", text(meter, R.id.orderswitch));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(order.optString("waitingStatus"))
                        && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The customer's number is sent with the +86 prefix.
        assertEquals("+8613722223333", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("司机郑凯（电话13900002005）已到达"));
        fix(40.2000, 116.353);                                   // moves while waiting do not count
        // 31 minutes pass on the app clock and the looper runs, so the wait timer catches up.
        later(31 * 60 * 1000);
        assertTrue(text(meter, R.id.waittime).matches("00-31-[0-5]\\d"));
        assertEquals("11.9", text(meter, R.id.distance));
        // 31 min: 30 free, then one started 30-minute block of 20, so 59 + 20 = 79.
        assertEquals("79", text(meter, R.id.price));            // 30 free minutes, then 20 a started 30 minutes

        running.pause().stop().destroy();
        meter = Robolectric.buildActivity(OrderingActivity.class, intent).setup().get();   // reopened: restored from SQLite
        assertEquals("等待中", text(meter, R.id.waitswitch));
        assertEquals("继续代驾", text(meter, R.id.orderswitch));
        assertTrue(text(meter, R.id.waittime).matches("00-31-[0-5]\\d"));
        // Each fix moved the clock one second, so the restored drive time counts those seconds.
        assertTrue(text(meter, R.id.drivingtime).matches("00-00-(0[5-9]|[1-5]\\d)"));   // 5 fixes a second apart
        assertEquals("11.9", text(meter, R.id.distance));
        assertEquals("79", text(meter, R.id.price));

        meter.findViewById(R.id.orderswitch).performClick();     // 继续代驾
        assertEquals("结束代驾", text(meter, R.id.orderswitch));
        assertEquals("继续等待", text(meter, R.id.waitswitch));
        fix(40.1000, 116.353);
        fix(40.1003, 116.353);
        // The jump back from the waiting position is not counted, and the 33 m step that follows
        // leaves 11.93 km, still shown as 11.9.
        assertEquals("11.9", text(meter, R.id.distance));
        meter.findViewById(R.id.orderswitch).performClick();     // 结束代驾
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否结束本次代驾？", shadowOf(confirm).getMessage().toString());
        // Only the positive button of the confirmation ends the order and opens the fare screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(meter, OrderActuaryActivity.class);
        assertEquals("4", order.getString("status"));
        assertEquals("0", order.getString("waitingStatus"));
        // The end point is the last fix, written longitude first.
        assertEquals("116.353,40.1003", order.getString("endLonLat"));
        assertTrue(meter.isFinishing());
        assertTrue(Double.parseDouble(SessionShip.getWaitSeconds()) >= 31 * 60);
        // 11.9 km before waiting plus the 33 m after resuming.
        assertEquals(11.93, Double.parseDouble(SessionShip.getOrderDistance()), 0.01);
    }

    @Test
    public void waitingBeforeDrivingStillStartsTheOrder() throws Exception {
        sounds();
        OrderingActivity meter = opened(login("2005", PASSWORD), OrderingActivity.class).get();
        waitText(meter, R.id.price, "39");
        // Waiting is switched on before the order has been started.
        meter.findViewById(R.id.waitswitch).performClick();      // 等待 first
        meter.findViewById(R.id.orderswitch).performClick();     // then 代驾
        final JSONObject order = row("orders", "orderNum", "O30020");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The closed progress dialog shows that the start request has been answered.
                return order.has("startTime") && !ShadowDialog.getLatestDialog().isShowing();   // sent and answered
            }
        });
        assertEquals("结束代驾", text(meter, R.id.orderswitch));
    }

    @Test
    public void aCommaLocaleReadsTheStoredDistanceBack() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting uses a decimal comma, so the distance is stored and parsed back under
        // that locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            sounds();
            ActivityController<OrderingActivity> running = opened(login("2005", PASSWORD), OrderingActivity.class);
            OrderingActivity meter = running.get();
            waitText(meter, R.id.price, "39");
            meter.findViewById(R.id.orderswitch).performClick();
            waitText(meter, R.id.orderswitch, "结束代驾");
            fix(39.9930, 116.353);
            fix(39.9933, 116.353);                               // 33 m, stored
            // The restore must parse the stored 0.033 km; a misread would change the 11.9 km total
            // and the price.
            fix(40.1000, 116.353);                               // read back: 11.9 km in all
            assertEquals("59", text(meter, R.id.price));
            running.pause().stop().destroy();
            meter = Robolectric.buildActivity(OrderingActivity.class, running.getIntent()).setup().get();   // restored
            // A price of 59 after restoring shows the stored distance was read back correctly.
            waitText(meter, R.id.price, "59");
            meter.findViewById(R.id.orderswitch).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            OrderActuaryActivity fare = opened(meter, OrderActuaryActivity.class).get();
            waitText(fare, R.id.driverprice, "59.0");
            assertEquals("11.9", text(fare, R.id.driverdistance));
        } finally {
            // The default locale is process-wide, so it is restored for the tests that follow.
            Locale.setDefault(locale);
        }
    }
}
