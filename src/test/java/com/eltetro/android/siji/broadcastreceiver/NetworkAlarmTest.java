/*
 * Tests the looping alarm played while the network is down, using the system's connectivity and
 * phone-state broadcasts. Setup registers media info for the networkoff sound and collects every
 * MediaPlayer that is created. alarm() looks only at the newest player. Each test ends with
 * network(true).
 */
package com.eltetro.android.siji.broadcastreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.main.MainActivity;
import com.eltetro.android.siji.more.MoreTabTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

public class NetworkAlarmTest extends AppTestBase {
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void alarmSound() {
        // The media info is 3000 ms long with no preparation delay, so players built on this
        // resource can be prepared.
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.networkoff),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** Sets the network state and sends the broadcast the system sends when it changes. */
    private void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // On sets a connected Wi-Fi NetworkInfo as the active network; off sets none.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the registered receivers before the players are changed
        // or checked.
        ShadowLooper.idleMainLooper();
        for (MediaPlayer p : players) {
            // Once made, a player behaves as on a device: start after stop is an error.
            shadowOf(p).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
    }

    private boolean alarm() {
        // Only the newest player counts; an alarm means that player is both playing and looping.
        MediaPlayer p = players.isEmpty() ? null : players.get(players.size() - 1);
        return p != null && p.isPlaying() && p.isLooping();
    }

    private static void phone(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmLoopsWhileTheNetworkIsGoneAndStopsWhenItReturnsOrOnLogout() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        network(false);
        assertTrue(alarm());
        network(true);
        assertFalse(alarm());
        network(false);
        assertTrue(alarm());
        // Back followed by the dialog's positive button logs the driver out, and the alarm must
        // stop with it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MoreTabTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(alarm());
        network(true);
    }

    @Test
    public void alarmStaysSilentWithTheSwitchOff() throws Exception {
        login(UID, PASSWORD);
        // The network-alarm setting is turned off in the session after login and before the
        // outage.
        SessionShip.setSettingNetwork(false);
        network(false);
        assertFalse(alarm());
        network(true);
    }

    @Test
    public void alarmStaysSilentDuringACallAndAfterLogout() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        // The off-hook state marks a call in progress, and an outage during the call must stay
        // silent.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        network(false);
        assertFalse(alarm());
        network(true);
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MoreTabTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The driver info turning null shows that the logout is done; only then is the next outage
        // checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SessionShip.getDriverInfoModel() == null;
            }
        });
        network(false);
        assertFalse(alarm());
        network(true);
    }
}
