package com.eltetro.android.siji.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.jpush.PushTest;
import com.eltetro.android.siji.order.OrderActuaryActivity;
import com.eltetro.android.siji.order.OrderingActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class OrderTabTest extends AppTestBase {
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void fresh() {
        PushTest.sounds(players);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the grab button of the first pushed order in the list. */
    static void grab(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.order_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.submit).performClick();
    }

    /** Confirms the call dialog and returns the number of the call placed from the activity. */
    static String call(Activity from) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void wonGrabShowsTheOrderThenCallAndReady() throws Exception {
        SessionShip.addSendedOrderList("O30001", "王府井大街1号", new Date());
        final MainActivity main = PushTest.onOrderTab(UID, false);
        grab(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.orderingview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("O30001", text(main, R.id.ordernuminfo));
        assertEquals("张先生", text(main, R.id.ordercustomername));
        assertEquals("京A12345", text(main, R.id.ordercarnumber));
        assertEquals(0, ((ListView) main.findViewById(R.id.order_list)).getAdapter().getCount());
        assertEquals(R.raw.chenggong, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        main.findViewById(R.id.orderphonenum_view).performClick();
        assertEquals("13912345678", call(main));

        main.findViewById(R.id.readyorder).performClick();
        assertEquals(OrderingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        });
        assertEquals("+8613912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("司机王建国（电话13800001001）已接单"));
        synchronized (StubServer.start()) {
            assertEquals("3", StubServer.start().data.getJSONArray("orders").getJSONObject(0).getString("status"));
        }
    }

    @Test
    public void lostGrabSaysSo() throws Exception {
        SessionShip.addSendedOrderList("O30013", "东三环中路1号", new Date());
        final MainActivity main = PushTest.onOrderTab(UID, false);
        grab(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("手慢啦没抢到，继续努力", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.orderingview).getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.order_list)).getAdapter().getCount());
        assertTrue(SessionShip.getSendedOrderList().isEmpty());
    }

    @Test
    public void endedOrderOffersCheckout() throws Exception {
        MainActivity main = PushTest.onOrderTab("2006", true);
        // logging in with an ended order opens the fare screen first
        assertEquals(OrderActuaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("结算", text(main, R.id.readyorder));
        main.findViewById(R.id.readyorder).performClick();
        assertEquals(OrderActuaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void batchOrderListsTheOtherDriversToCall() throws Exception {
        MainActivity main = PushTest.onOrderTab("2003", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sorder_driver_view).getVisibility());
        main.findViewById(R.id.sorder_driver_view).performClick();
        SOrderDriverInfosActivity drivers = follow(main, SOrderDriverInfosActivity.class).get();
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) drivers.findViewById(R.id.listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1;
            }
        });
        int row = list.getHeaderViewsCount();
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("刘洋", ((TextView) view.findViewById(R.id.name)).getText().toString());
        list.performItemClick(view, row, row);
        assertEquals("13900002002", call(drivers));
    }
}
