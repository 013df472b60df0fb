/*
 * Drives the paged list screens (balance history, income and comments) against the stub server
 * with real pull gestures on the pull-to-refresh list. The static helpers unwrap the list's
 * adapter and poll with waitFor until a background load lands, and StatusTabTest reuses them. A
 * pull up appends the next page, and a pull down reloads from the top. The tests check row counts
 * and ids across pages, a recharge that fails and then succeeds, and the empty-list view.
 */
package com.eltetro.android.siji.status;

import static com.eltetro.android.siji.main.MainScreenTest.click;
import static com.eltetro.android.siji.main.MainScreenTest.driver;
import static com.eltetro.android.siji.main.MainScreenTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.main.MainActivity;
import com.eltetro.android.siji.model.BalanceDetailModel;
import com.eltetro.android.siji.model.CommentModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PagedListsTest extends AppTestBase {

    /** The rows adapter of the screen's pull-to-refresh list, or null before the first load. */
    static Adapter rows(View root) {
        Adapter a = ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView().getAdapter();
        // The list carries header and footer views, so ListView wraps the adapter in a
        // HeaderViewListAdapter. Unwrapping it gives the screen's own rows, so counts and
        // getItem(0) leave the headers out.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Matches the count exactly, not at least: after an append, 18 rows means the second page
     * added eight, no more and no fewer.
     */
    static void waitRows(final View root, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // rows(root) is null until the first load sets an adapter, so it is checked before
                // getCount.
                return rows(root) != null && rows(root).getCount() == count;
            }
        });
    }

    /** Drags the list down (from its top) or up (scrolled to its end) as a finger does. */
    static void pull(View root, boolean down) {
        PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.listview);
        ListView list = ptr.getRefreshableView();
        // The list is scrolled to an edge so the drag is taken as a pull. Position 1 is the first
        // data row after the header, and count - 2 is the last row before the footer.
        list.setSelection(down ? 1 : list.getCount() - 2); // first or last row (inside header/footer)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame: the list is laid out
        // Ten 40 px moves from the middle make a 400 px drag: downwards for a reload, or upwards
        // (a negative step) for the next page.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = down ? 40 : -40;
        // Every event shares the one downTime t with rising event times, so the list sees a single
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        // Checked right after ACTION_UP: the drag must have crossed the pull threshold to start a
        // refresh.
        assertTrue("no refresh", ptr.isRefreshing());
    }

    /**
     * Waits out a refresh that brings no new rows, where waitRows would have no count to wait for.
     */
    static void settle(View root) throws Exception {
        final PullToRefreshListView ptr = (PullToRefreshListView) root.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ptr.isRefreshing();
            }
        });
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void balancePagesOnPullUpAndShowsARechargeAfterPullDown() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        click(main.findViewById(R.id.balanceview));
        final BalanceActivity balance = follow(main, BalanceActivity.class).get();
        View root = balance.getWindow().getDecorView();
        // The first page holds ten rows.
        waitRows(root, 10);
        assertEquals("683.20", text(balance, R.id.balance));
        pull(root, false);
        // A pull up appends eight more, for 18 rows in all.
        waitRows(root, 18);
        // the cursor (last row's id and time) continues the list: no repeats, no gaps
        for (int i = 0; i < 18; i++)
            assertEquals(String.valueOf(18 - i), ((BalanceDetailModel) rows(root).getItem(i)).getId());

        click(balance.findViewById(R.id.recharge));
        RechargeActivity recharge = follow(balance, RechargeActivity.class).get();
        // The 200 preset fills the amount field with "200".
        click(recharge.findViewById(R.id.recharge200));
        assertEquals("200", ((EditText) recharge.findViewById(R.id.recharge_value)).getText().toString());
        click(recharge.findViewById(R.id.recharging));
        // no payment service here: unpaid until the test marks it paid
        waitForToast("充值失败，请稍后再试");
        // A failed recharge leaves the driver's balance on the server at 683.20.
        assertEquals("683.20", field(driver(UID), "balance"));
        // markRechargesPaid lets the same click succeed the second time.
        StubServer.start().markRechargesPaid();
        click(recharge.findViewById(R.id.recharging));
        // On success the recharge screen finishes, and its toast is checked afterwards.
        waitForFinish(recharge);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

        // A pull down reloads from the top: the balance becomes 683.20 + 200 = 883.20, and the new
        // 200.00 income row comes first.
        pull(root, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(balance, R.id.balance).equals("883.20");
            }
        });
        BalanceDetailModel top = (BalanceDetailModel) rows(root).getItem(0);
        assertEquals("200.00", top.getIncome());
        // The reload replaces the 18 rows with one 10-row page instead of adding to them.
        assertEquals(10, rows(root).getCount());
    }

    @Test
    public void rechargeNeedsAnAmount() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        click(main.findViewById(R.id.balanceview));
        BalanceActivity balance = follow(main, BalanceActivity.class).get();
        click(balance.findViewById(R.id.recharge));
        RechargeActivity recharge = follow(balance, RechargeActivity.class).get();
        ((EditText) recharge.findViewById(R.id.recharge_value)).setText("0");
        click(recharge.findViewById(R.id.recharging));
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        // The rejected request leaves the server balance unchanged.
        assertEquals("683.20", field(driver(UID), "balance"));
    }

    @Test
    public void incomeShowsYesterdayPagedByDate() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        click(main.findViewById(R.id.accountview));
        AccountActivity account = follow(main, AccountActivity.class).get();
        View root = account.getWindow().getDecorView();
        waitRows(root, 10);
        // yesterday's eleven order rows: 20 + 22 + ... + 40
        assertEquals("330.00", text(account, R.id.yestodayincome));
        pull(root, false);
        // Only eleven rows exist, so the second page adds just one.
        waitRows(root, 11);
        // Ids run from 16 down to 6 with no gaps across the page boundary.
        for (int i = 0; i < 11; i++)
            assertEquals(String.valueOf(16 - i), ((BalanceDetailModel) rows(root).getItem(i)).getId());
    }

    @Test
    public void workInfoPagesCommentsAndShowsNoDataForNone() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        click(main.findViewById(R.id.workinfoview));
        WorkInfoActivity work = follow(main, WorkInfoActivity.class).get();
        View root = work.getWindow().getDecorView();
        waitRows(root, 10);
        CommentModel first = (CommentModel) rows(root).getItem(0);
        assertEquals("准时到达，开车很稳", first.getContent());
        assertEquals("5", first.getScore());
        pull(root, false);
        // Twelve comments in all: a page of ten, then two more, the last with id 1.
        waitRows(root, 12);
        assertEquals("1", ((CommentModel) rows(root).getItem(11)).getId());
        pull(root, false); // past the end: nothing more
        // Nothing is appended, so the code waits for the refresh to end and then checks that the
        // count is still 12.
        settle(root);
        assertEquals(12, rows(root).getCount());
        // Finishes this session's main screen before logging in as a second driver.
        main.finish();

        // Driver 2001 has no comments, so the screen shows the nodata view and hides the list.
        main = login("2001", PASSWORD);
        click(main.findViewById(R.id.workinfoview));
        final WorkInfoActivity none = follow(main, WorkInfoActivity.class).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(none.findViewById(R.id.listview).getVisibility() == View.GONE);
    }
}
