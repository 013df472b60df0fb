/*
 * Tests the driver's order tab against the stub server. Each test seeds pushed orders into
 * SessionShip, opens the tab through onOrderTab, clicks a row's submit button to grab an order,
 * and then polls with waitFor until the outcome shows in the UI, a toast, a sent SMS or a server
 * row. The static helpers are shared steps: grab clicks the first row, call confirms the latest
 * dialog and returns the number dialed, and started reads the next activity launched. Every test
 * depends on fresh() collecting the media players before any sound plays.
 */
package com.eltetro.android.siji.main;

import static com.eltetro.android.siji.jpush.PushTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.android.siji.*;
import com.eltetro.android.siji.model.OrderListModel;
import com.eltetro.android.siji.order.OrderActuaryActivity;
import com.eltetro.android.siji.order.OrderingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.*;

import stubserver.StubServer;

public class OrderTabTest extends AppTestBase {
    /**
     * Shadow media players gathered by sounds(), so a sound a test starts can be checked by its
     * index.
     */
    List<ShadowMediaPlayer> players;

    @Before
    public void fresh() {
        // Taken before each test, so the first player created during the test is players.get(0).
        players = sounds();
    }

    /** Grabs the first pushed order. */
    static void grab(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.order_list);
        // Builds row 0's view straight from the adapter rather than reading an on-screen child, so
        // no layout pass is needed; the click lands on that row's submit button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.submit).performClick();
    }

    /** The number called on confirming. */
    static String call(Activity from) {
        // Needs a dialog to be showing; idling the main looper lets the work posted by the click
        // run before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // For a tel: URI the scheme-specific part is the bare number.
        return call.getData().getSchemeSpecificPart();
    }

    static String started(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so two calls read two separate
        // launches.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void wonGrabShowsTheOrderThenCallAndReady() throws Exception {
        SessionShip.addSendedOrderList("O30001", "王府井大街1号", new Date());
        final MainActivity main = onOrderTab(UID, false);
        grab(main);
        // The grab is answered asynchronously; the ordering panel becoming visible is the sign the
        // grab was won.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.orderingview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("O30001", text(main, R.id.ordernuminfo));
        assertEquals("张先生", text(main, R.id.ordercustomername));
        assertEquals("京A12345", text(main, R.id.ordercarnumber));
        // A won order is taken off the list, leaving it empty.
        assertEquals(0, rows(main));
        assertEquals(R.raw.chenggong, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        main.findViewById(R.id.orderphonenum_view).performClick();
        assertEquals("13912345678", call(main));

        main.findViewById(R.id.readyorder).performClick();
        assertEquals(OrderingActivity.class.getName(), started(main));
        // The SMS to the client is sent in the background, so the test polls until the shadow has
        // recorded it.
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sms.getLastSentTextMessageParams() != null;
            }
        });
        // The client's number is sent with the +86 country prefix.
        assertEquals("+8613912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().contains("司机王建国（电话13800001001）已接单"));
        // Polls the server's data until the order row reaches status 3.
        awaitRow("orders", "orderNum", "O30001", "status", "3");
    }

    @Test
    public void lostGrabSaysSoAndKeepsTheOtherOrder() throws Exception {
        SessionShip.addSendedOrderList("O30002", "金融大街7号", new Date());
        SessionShip.addSendedOrderList("O30013", "东三环中路1号", new Date());
        final MainActivity main = onOrderTab(UID, false);
        // Row 0 is O30013, the order added last: after this lost grab, only O30002 is left at row
        // 0.
        grab(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("手慢啦没抢到，继续努力", ShadowToast.getTextOfLatestToast());
        // A lost grab never shows the ordering panel.
        assertEquals(View.GONE, main.findViewById(R.id.orderingview).getVisibility());
        ListView list = (ListView) main.findViewById(R.id.order_list);
        assertEquals(1, rows(main));
        assertEquals("金融大街7号", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.address)).getText());
        assertEquals("金融大街7号", ((OrderListModel) list.getItemAtPosition(0)).getAddress());
        // The lost order is also gone from the shared session list, not just from the view.
        assertEquals(1, SessionShip.getSendedOrderList().size());
        assertEquals("O30002", SessionShip.getSendedOrderList().get(0).getOrderNum());
    }

    @Test
    public void aRowCancelledWhileAGrabIsPendingLeavesTheGrabbedRowToGo() throws Exception {
        SessionShip.addSendedOrderList("O30002", "金融大街7号", new Date());
        SessionShip.addSendedOrderList("O30013", "东三环中路1号", new Date());
        final MainActivity main = onOrderTab(UID, false);
        ListView list = (ListView) main.findViewById(R.id.order_list);
        // While the server's monitor is held its answers wait, so the grab of row 1 and the push
        // naming O30013 both happen before the grab is answered.
        synchronized (StubServer.start()) {
            list.getAdapter().getView(1, null, list).findViewById(R.id.submit).performClick();   // O30002
            push("", "", flag("0002", "O30013", 0));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.orderingview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("O30002", text(main, R.id.ordernuminfo));
        assertEquals(0, rows(main));
        // After the win both rows are gone: the one the push named and the one grabbed.
        assertTrue(SessionShip.getSendedOrderList().isEmpty());
    }

    @Test
    public void endedOrderOffersCheckout() throws Exception {
        MainActivity main = onOrderTab("2006", true);
        // logging in with an ended order opens the fare screen first, once its order comes
        assertEquals(OrderActuaryActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // For an ended order the ready button turns into the checkout button.
        assertEquals("结算", text(main, R.id.readyorder));
        main.findViewById(R.id.readyorder).performClick();
        assertEquals(OrderActuaryActivity.class.getName(), started(main));
    }

    @Test
    public void batchOrderListsTheOtherDriversToCall() throws Exception {
        MainActivity main = onOrderTab("2003", true);
        main.findViewById(R.id.sorder_driver_view).performClick();
        SOrderDriverInfosActivity drivers = follow(main, SOrderDriverInfosActivity.class).get();
        final ListView list = ((PullToRefreshListView) drivers.findViewById(R.id.listview)).getRefreshableView();
        // With headers in front, the first data row's position is the header count.
        final int row = list.getHeaderViewsCount();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wrapping adapter counts headers and footers, so this waits for exactly one
                // driver row.
                return list.getAdapter() != null && list.getAdapter().getCount() == row + list.getFooterViewsCount() + 1;
            }
        });
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("刘洋", ((TextView) view.findViewById(R.id.name)).getText().toString());
        // Clicking a driver row asks to call that driver; call() confirms and returns the number.
        list.performItemClick(view, row, row);
        assertEquals("13900002002", call(drivers));
    }
}
