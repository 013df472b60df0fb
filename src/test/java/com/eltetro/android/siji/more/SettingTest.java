/*
 * Tests the settings screen reached from the More tab: the network alarm switch, the GPS period,
 * time sync, and the no-network dialog. The tests check values stored in SessionShip. gpsInterval
 * reads the intervals of the GPS requests registered with the shadow LocationManager, which shows
 * location was restarted with the chosen period. The last test shows the no-network dialog is
 * attached to the live login screen rather than to screens already closed.
 */
package com.eltetro.android.siji.more;

import static com.eltetro.android.siji.more.MoreTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.MyActivityManager;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.main.LoginActivity;
import com.eltetro.android.siji.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends AppTestBase {

    /**
     * Each call opens a new SettingActivity, which reads the stored state afresh.
     */
    static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.settingview).performClick();
        return follow(main, SettingActivity.class).get();
    }

    /** The interval of the GPS updates asked for; all of them must agree. */
    static long gpsInterval(Context c) {
        LocationManager lm = (LocationManager) c.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // -1 marks "no request yet" and is returned when no GPS request is registered.
        long interval = -1;
        for (LocationRequest r : shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER)) {
            // The first request sets the interval; each later one must match it.
            assertTrue(interval < 0 || interval == r.getIntervalMillis());
            interval = r.getIntervalMillis();
        }
        return interval;
    }

    @Test
    public void networkAlarmSwitchIsStored() throws Exception {
        MainActivity main = MoreTabTest.openMoreTab();
        // Set before opening, so the first tap is known to turn the switch off.
        SessionShip.setSettingNetwork(true);
        openSettings(main).findViewById(R.id.wiperSwitch).performClick();
        assertFalse(SessionShip.getSettingNetwork());
        // A new screen starts from the stored "off", so a tap turns it on again.
        openSettings(main).findViewById(R.id.wiperSwitch).performClick();
        assertTrue(SessionShip.getSettingNetwork());
    }

    @Test
    public void gpsPeriodIsStoredShownAgainAndLocationRestartsWithIt() throws Exception {
        MainActivity main = MoreTabTest.openMoreTab();
        SettingActivity setting = openSettings(main);
        // The default period shows as 10 seconds.
        assertEquals("10 秒", text(setting, R.id.period));
        setting.findViewById(R.id.period).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.dialogview).getVisibility());
        setting.findViewById(R.id.sec30).performClick();
        assertEquals(View.GONE, setting.findViewById(R.id.dialogview).getVisibility());
        assertEquals("30 秒", text(setting, R.id.period));
        assertEquals(30000, SessionShip.getPeriod());
        // Choosing 30 seconds stores 30000 ms and re-registers the GPS requests at 30000 ms.
        assertEquals(30000, gpsInterval(setting));

        SettingActivity again = openSettings(main);
        assertEquals("30 秒", text(again, R.id.period));
        again.findViewById(R.id.period).performClick();
        int gray = again.getResources().getColor(R.color.grayLv0_5);
        // The selected choice has a gray ColorDrawable background; the others have some other kind
        // of drawable.
        assertEquals(gray, ((ColorDrawable) again.findViewById(R.id.sec30).getBackground()).getColor());
        assertFalse(again.findViewById(R.id.sec10).getBackground() instanceof ColorDrawable);
        // The next login starts location with the stored period.
        assertEquals(30000, gpsInterval(login(UID, PASSWORD)));
    }

    @Test
    public void timeSyncSaysItSucceeded() throws Exception {
        openSettings(MoreTabTest.openMoreTab()).findViewById(R.id.datetimeLayout).performClick();
        waitForToast("校对成功");
    }

    @Test
    public void withoutNetworkARequestOffersTheSettingsAndTheTimeSyncFails() throws Exception {
        SettingActivity setting = openSettings(MoreTabTest.openMoreTab());
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setting.findViewById(R.id.datetimeLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows at once; the failure toast follows when the sync fails.
        assertEquals("无网络连接", shadowOf(dialog).getMessage().toString().trim());
        waitForToast("校对失败，请稍后再试");
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        MoreTabTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the system settings.
        assertEquals("android.settings.SETTINGS", shadowOf(setting).getNextStartedActivity().getAction());
    }

    @Test
    public void closedScreensDoNotTakeTheNoNetworkDialog() throws Exception {
        MyActivityManager.getInstance().robackMainActivity();                // screens earlier tests left open
        MainActivity main = MoreTabTest.openMoreTab();
        main.findViewById(R.id.settingview).performClick();
        ActivityController<SettingActivity> setting = follow(main, SettingActivity.class);
        setting.get().findViewById(R.id.img_back).performClick();
        // After the back button, the controller's lifecycle is run down to destroy, so the
        // settings screen is really gone.
        setting.pause().stop().destroy();
        // Back on the main screen asks for confirmation; its positive button logs out.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MoreTabTest.clickDialog(DialogInterface.BUTTON_POSITIVE);             // logout closes the main screen
        // Logout clears the driver model asynchronously, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SessionShip.getDriverInfoModel() == null;
            }
        });
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeLogin(login, UID, PASSWORD);
        waitForToast("登录失败，请重新再试");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无网络连接", shadowOf(dialog).getMessage().toString().trim());
        // The dialog's base context must be the new login activity, not one of the destroyed
        // screens.
        assertTrue(((ContextWrapper) dialog.getContext()).getBaseContext() == login);
    }
}
