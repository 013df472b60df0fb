/*
 * Tests the fare screen, OrderActuaryActivity, for an order that has already ended. It first
 * stores the meter's wait and drive seconds and the distance in SessionShip, then logs in as
 * driver 2006 and waits for the screen to open. Prices and formatted times are checked. Editing
 * the distance must re-price the drive. The fee-scale screen opens and closes, and the next button
 * starts OrderBalanceActivity with the figures as string extras.
 */
package com.eltetro.android.siji.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;

import org.junit.Test;

public class FareTest extends OrderTestBase {

    @Test
    public void fareScreenShowsTimesAndPricesRepricesAnEditedDistanceAndGoesOnToCheckout() throws Exception {
        // Seconds are stored as strings; 3725 s is 1 h 2 min 5 s, as the wait time shows below.
        SessionShip.setWaitSeconds("3725");                      // what the meter stored when the order ended
        SessionShip.setDriveSeconds("65");
        // Shown to one decimal, 12.345 becomes 12.3.
        SessionShip.setOrderDistance("12.345");
        OrderActuaryActivity fare = opened(login("2006", PASSWORD), OrderActuaryActivity.class).get();   // O30021, state 4
        waitText(fare, R.id.ordernum, "O30021");
        waitText(fare, R.id.driverprice, "59.0");               // 39 for 10 km + 20 for a started 5 km
        assertEquals("40.0", text(fare, R.id.waitprice));        // 62 min: 30 free, 20 + 20
        assertEquals("1小时 2分 5秒", text(fare, R.id.waittime));
        assertEquals("1分 5秒", text(fare, R.id.drivertime));
        assertEquals("12.3", text(fare, R.id.driverdistance));
        assertEquals("普通客户", text(fare, R.id.type));
        assertEquals("京F66666", text(fare, R.id.carnum));

        EditText distance = (EditText) fare.findViewById(R.id.driverdistance);
        distance.requestFocus();
        // Focusing the distance field clears it for typing.
        assertEquals("", distance.getText().toString());
        distance.setText("35");                                 // 39 + 4 x 20 + 30 for a started 10 km
        assertEquals("149.0", text(fare, R.id.driverprice));
        fare.findViewById(R.id.driverprice).requestFocus();      // cleared for typing: the total keeps its price
        assertEquals("", text(fare, R.id.driverprice));

        fare.findViewById(R.id.rule).performClick();
        FeeScaleActivity scale = opened(fare, FeeScaleActivity.class).get();
        scale.findViewById(R.id.img_back).performClick();
        assertTrue(scale.isFinishing());

        fare.findViewById(R.id.next).performClick();
        // Checkout is started for a result, so the next started activity carries the fare extras.
        Intent next = shadowOf(fare).getNextStartedActivityForResult().intent;
        assertEquals(OrderBalanceActivity.class.getName(), next.getComponent().getClassName());
        // The distance goes on as typed ("35"), not reformatted to one decimal.
        assertEquals("35", next.getStringExtra("com.eltetro.android.siji.distance"));
        assertEquals("149.0", next.getStringExtra("com.eltetro.android.siji.driverprice"));
        assertEquals("40.0", next.getStringExtra("com.eltetro.android.siji.waitprice"));
        // The total is drive plus wait: 149.0 + 40.0 = 189.0.
        assertEquals("189.0", next.getStringExtra("com.eltetro.android.siji.price"));
        assertEquals("1小时 2分 5秒", next.getStringExtra("com.eltetro.android.siji.waittime"));
    }
}
