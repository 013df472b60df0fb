/*
 * Checks the main screen's status tab and the points screen against the stub server: the driver's
 * name, rating, balance and points, the crown lit with points, and the return-trip toggle.
 * Server-side state is read and changed through MainScreenTest's driver and field helpers.
 * Background loads are awaited with waitFor.
 */
package com.eltetro.android.siji.status;

import static com.eltetro.android.siji.main.MainScreenTest.click;
import static com.eltetro.android.siji.main.MainScreenTest.dialogAfter;
import static com.eltetro.android.siji.main.MainScreenTest.driver;
import static com.eltetro.android.siji.main.MainScreenTest.field;
import static com.eltetro.android.siji.status.PagedListsTest.rows;
import static com.eltetro.android.siji.status.PagedListsTest.text;
import static com.eltetro.android.siji.status.PagedListsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.main.MainActivity;
import com.eltetro.android.siji.model.PointDetailModel;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class StatusTabTest extends AppTestBase {

    /**
     * Gives the resource id the crown's drawable was created from, read through Robolectric's
     * shadow. This is how the gray crown is told apart from the lit one.
     */
    static int crown(Activity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.crown)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusTabShowsTheDriverAndTheCrownLitByPoints() throws Exception {
        // The portrait points at a drawable inside the app, so it can load here. The wait below
        // ends once it replaces the no_portrait placeholder.
        driver(UID).put("portrait", "drawable://" + R.drawable.logo);
        final MainActivity main = login(UID, PASSWORD);
        assertEquals("王建国 (SJ1001)", text(main, R.id.name));
        assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.level)).getRating(), 0.01f);
        assertEquals("683.20", text(main, R.id.balance));
        assertEquals("150点", text(main, R.id.point));
        // At 150 points the crown still shows gray.
        assertEquals(R.drawable.crown_gray, crown(main));
        final ImageView portrait = (ImageView) main.findViewById(R.id.portrait);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.no_portrait;
            }
        });

        click(main.findViewById(R.id.pointLayout));
        PointActivity points = follow(main, PointActivity.class).get();
        final View root = points.getWindow().getDecorView();
        // The points screen starts with six detail rows.
        waitRows(root, 6);
        assertEquals("150", text(points, R.id.point));
        // Kept so that dialogAfter can pick out the confirm dialog opened by the next click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(points.findViewById(R.id.lighten));
        AlertDialog ask = dialogAfter(before);
        assertEquals("是否点亮皇冠？", shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // Lighting the crown costs 100 points here (150 becomes 50) and adds a seventh row at the
        // top, typed 点亮皇冠.
        waitRows(root, 7);
        assertEquals("50", text(points, R.id.point));
        assertEquals("点亮皇冠", ((PointDetailModel) rows(root).getItem(0)).getType());
        // a lit crown cannot be lit again: the server's refusal is shown
        click(points.findViewById(R.id.lighten));
        // The second confirm dialog is found relative to the first.
        click(dialogAfter(ask).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("皇冠已点亮");
        // The refusal leaves the server's points at 50.
        assertEquals("50", field(driver(UID), "point"));

        points.finish();
        // The main tab is reloaded with its refresh button, and then shows both the lit crown and
        // 50点.
        click(main.findViewById(R.id.refresh));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return crown(main) == R.drawable.crown && text(main, R.id.point).equals("50点");
            }
        });
    }

    @Test
    public void returnTripFollowsTheServerAndAFailureToastsAndKeepsTheIndicator() throws Exception {
        final MainActivity main = login(UID, PASSWORD);
        final View indicator = main.findViewById(R.id.backwaystatus);
        final TextView button = (TextView) main.findViewById(R.id.backway);
        final JSONObject me = driver(UID);
        // Each step pairs the server's isReturn value expected after a click with the button's new
        // label. The two clicks turn the return trip on and then off.
        String[][] steps = { { "1", "结束返程" }, { "0", "返程" } };
        for (final String[] s : steps) {
            click(button);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return button.getText().toString().equals(s[1]);
                }
            });
            assertEquals(s[0], field(me, "isReturn"));
            // The indicator is visible only while isReturn is "1".
            assertEquals(s[0].equals("1") ? View.VISIBLE : View.GONE, indicator.getVisibility());
        }
        // the session was taken over: the server refuses it
        synchronized (StubServer.start()) {
            me.put("signtick", "elsewhere");
        }
        // This click would start a return trip, but the server refuses it.
        click(button);
        waitForToast(main.getString(R.string.sso_error));
        // The button, the indicator, the server record and SessionShip's cached driver all stay at
        // "not returning".
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals("返程", button.getText().toString());
        assertEquals("0", field(me, "isReturn"));
        assertEquals("0", SessionShip.getDriverInfoModel().getIsReturn());
    }
}
