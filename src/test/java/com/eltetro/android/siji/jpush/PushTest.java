/*
 * Tests JPush message handling by sending the same broadcast the push service sends. Its extras
 * hold a jpushflag JSON string carrying a flag code, an order number, an address, a timestamp and
 * a delay. The static helpers are shared: sounds() resets the session's orders and the media
 * setup, push() delivers the broadcast and idles, flag() builds the extras, and awaitRow,
 * onOrderTab, rows and text read the stub server and the screen. The tests cover new orders
 * (0001), cancels (0002), platform checkout (0010), and other or malformed messages.
 */
package com.eltetro.android.siji.jpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.eltetro.android.siji.*;
import com.eltetro.android.siji.main.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

public class PushTest extends AppTestBase {
    /**
     * Shadows of the players created during the current test, in creation order.
     */
    List<ShadowMediaPlayer> players;

    @Before
    public void fresh() {
        players = sounds();
    }

    /** Host setup: media info for the raw sounds (players made are listed); no orders, as in a fresh process. */
    public static List<ShadowMediaPlayer> sounds() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Each raw sound gets 500 ms of media info so that players built on it can be prepared.
        for (int id : new int[] { R.raw.neworder, R.raw.chenggong }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.eltetro.android.siji/" + id),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Clearing the pushed-order list and the current order, and stopping any sound, resets
        // session state that outlives a single test.
        SessionShip.getSendedOrderList().clear();
        SessionShip.clearOrder();
        JPushBroadcastReceiver.stopSound();
        return players;
    }

    /** Delivers a push as the JPush service does: its broadcast with the message's extras. */
    public static void push(String title, String message, String extras) {
        // Title, message and extras go into the JPush extra keys; the idle below runs the receiver
        // before push returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.eltetro.android.siji").putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        ShadowLooper.idleMainLooper();
    }

    public static String flag(String flag, String orderNum, int delay) throws Exception {
        // The timer is the current time formatted as yyyy-MM-dd HH:mm:ss and delay is sent as a
        // string; the flag object is nested as a JSON string, so the extras are JSON inside JSON.
        JSONObject f = new JSONObject().put("flag", flag).put("order_id", orderNum).put("address", "王府井大街1号")
                .put("timer", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("delay", "" + delay);
        return new JSONObject().put("jpushflag", f.toString()).toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static int rows(Activity main) {
        return ((ListView) main.findViewById(R.id.order_list)).getAdapter().getCount();
    }

    /** Waits for the stub server's row with key = value and field = expected. */
    public static JSONObject awaitRow(final String table, final String key, final String value, final String field,
            final String expected) throws Exception {
        final JSONObject[] row = new JSONObject[1];
        final StubServer server = StubServer.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The scan holds the server's lock; if several rows match, the last one wins.
                synchronized (server) {
                    JSONArray all = server.data.getJSONArray(table);
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject r = all.getJSONObject(i);
                        if (r.optString(key).equals(value) && r.optString(field).equals(expected)) row[0] = r;
                    }
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** Logs in and opens the order tab, with or without the current order's panel. */
    public static MainActivity onOrderTab(String uid, final boolean ordering) throws Exception {
        final MainActivity main = login(uid, PASSWORD);
        main.setRadioTab(R.id.tab_order);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View panel = main.findViewById(R.id.orderingview);
                // The panel's visibility must match ordering, and with a current order the
                // order-number text must also be filled in, which shows that the order has loaded.
                return panel != null && (panel.getVisibility() == View.VISIBLE) == ordering
                        && (!ordering || text(main, R.id.ordernuminfo).length() > 0);
            }
        });
        return main;
    }

    @Test
    public void newOrderIsListedAfterItsDelayAcknowledgedAndAnnounced() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        push("", "新订单", flag("0001", "O30001", 3));
        // The delay is 3 seconds, so nothing is listed after 2; the next second brings the
        // listing, the switch to the order tab, the vibration and the new-order sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(SessionShip.getSendedOrderList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.id.tab_order, ((RadioGroup) main.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
        assertEquals(1, rows(main));
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] { 1000, 500, 1000, 500, 1000, 500, 1000 }, shadowOf(vibrator).getPattern());
        assertEquals(R.raw.neworder, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The server records the acknowledgement as an acks array holding the string 1 for the
        // order.
        awaitRow("orders", "orderNum", "O30001", "acks", "[\"1\"]");
    }

    @Test
    public void cancelRemovesThePushedAndTheCurrentOrder() throws Exception {
        // The pushed order is listed before login; account 2003 opens with a current order,
        // O30013, which the second cancel below removes.
        SessionShip.addSendedOrderList("O30002", "金融大街7号", new Date());
        MainActivity main = onOrderTab("2003", true);
        assertEquals(1, rows(main));
        // Cancelling a pushed order removes only its row; the current order's panel stays.
        push("", "", flag("0002", "O30002", 0));
        assertEquals(0, rows(main));
        assertTrue(SessionShip.getSendedOrderList().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.orderingview).getVisibility());

        // Cancelling the current order's number hides the panel, shows a toast and ends the
        // ordering state.
        push("", "", flag("0002", "O30013", 0));
        assertEquals(View.GONE, main.findViewById(R.id.orderingview).getVisibility());
        assertEquals("订单 O30013 已由平台取消", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionShip.isOrdering());
    }

    @Test
    public void secondPushKeepsTheTabAliveForACancelAndAGrab() throws Exception {
        final MainActivity main = login(UID, PASSWORD);
        // The two orders are pushed one second apart, each with a 1-second delay, so both are
        // listed before the cancel.
        push("", "新订单", flag("0001", "O30001", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        push("", "新订单", flag("0001", "O30002", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, rows(main));
        push("", "", flag("0002", "O30001", 0));
        assertEquals(1, rows(main));
        ListView list = (ListView) main.findViewById(R.id.order_list);
        // The submit button on a freshly built view of row 0 grabs O30002, the only order left.
        list.getAdapter().getView(0, null, list).findViewById(R.id.submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.orderingview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("O30002", text(main, R.id.ordernuminfo));
    }

    @Test
    public void platformCheckoutClearsTheCurrentOrder() throws Exception {
        MainActivity main = onOrderTab("2003", true);
        push("", "", flag("0010", "O30013", 0));
        assertEquals(View.GONE, main.findViewById(R.id.orderingview).getVisibility());
        assertNull(SessionShip.getOrderModel());
        assertEquals("订单 O30013 已由后台结算", ShadowToast.getTextOfLatestToast());
        // After the checkout the main screen is started again.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushFlags() throws Exception {
        onOrderTab("2003", true);
        // The idle below gives a delayed listing its chance to run before the list is checked.
        push("", "", flag("0001", "O30001", 0)); // no new order while one is running
        ShadowLooper.idleMainLooper();
        assertTrue(SessionShip.getSendedOrderList().isEmpty());
        push("公告", "明天系统升级", "{\"jpushflag\":1"); // not the flag's JSON: dropped
        push("公告", "明天系统升级", flag("0100", "", 0)); // any other message: a local notification
        push("提醒", "请注意安全", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Only the well-formed non-order flag and the message with null extras post notifications;
        // the malformed extras add none, which gives two.
        assertEquals(2, all.size());
        assertEquals("明天系统升级", shadowOf(all.get(0)).getContentText().toString());
        assertEquals("请注意安全", shadowOf(all.get(1)).getContentText().toString());
        // None of these messages created a player.
        assertTrue(players.isEmpty());
    }
}
