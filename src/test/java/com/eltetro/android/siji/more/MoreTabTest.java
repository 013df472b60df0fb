package com.eltetro.android.siji.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.jpush.PushTest;
import com.eltetro.android.siji.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * More tab screens, each opened from a logged-in main screen.
 */
public class MoreTabTest extends AppTestBase {

    /** Logs in the seeded driver and opens the more tab once its unread count has come. */
    static MainActivity openMoreTab() throws Exception {
        final MainActivity main = login(UID, PASSWORD);
        main.findViewById(R.id.tab_more).performClick();
        // Lets the tab switch run before polling for the unread count.
        ShadowLooper.idleMainLooper();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(main, R.id.noticeinfo).length() > 0;
            }
        });
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the pull-to-refresh list shows the given number of rows. */
    static ListView rows(Activity a, final int count) throws Exception {
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts only data rows, leaving out the pull-to-refresh header and footer views.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                        - list.getFooterViewsCount() == count;
            }
        });
        return list;
    }

    /** Drags the list down from its top (down) or up from its end, as a finger does. */
    static void pull(Activity a, boolean down) {
        PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.listview);
        // Scrolls to the top (down) or the end (up) first, so the drag starts at the edge the pull
        // needs.
        v.getRefreshableView().scrollListBy(down ? -10000 : 10000);
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // Offsets along a 410 px drag; a pull down touches y = 10, 30, 40, 260, 420, 420.
        int[] path = { 0, 20, 30, 250, 410, 410 };
        for (int i = 0; i < actions.length; i++) {
            // A pull up mirrors this from the bottom: a 800 px tall list gives 790, 770, 760, 540,
            // 380, 380.
            float y = down ? 10 + path[i] : v.getHeight() - 10 - path[i];
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, y, 0));
        }
    }

    static String row(ListView list, int row, int id) {
        // The row index is shifted past the header views.
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idles so whatever the button posts has run before the caller checks.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void noticesArePagedAndReadingOneLowersTheUnreadCount() throws Exception {
        final MainActivity main = openMoreTab();
        // The seed has three unread notices.
        assertEquals("3 封未读", text(main, R.id.noticeinfo));
        main.findViewById(R.id.noticeview).performClick();
        Intent toNotices = shadowOf(main).peekNextStartedActivity();
        NoticeActivity notices = follow(main, NoticeActivity.class).get();
        // The first page holds 10 notices; pulling up loads the next page, giving 12.
        ListView list = rows(notices, 10);
        assertEquals("春节期间服务安排", row(list, 0, R.id.notice_title));
        assertEquals("未读", row(list, 0, R.id.read));
        pull(notices, false);
        list = rows(notices, 12);
        assertEquals("平台公告", row(list, 11, R.id.notice_title));

        // A null view is enough; the position is shifted past the header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        NoticeDetailActivity detail = follow(notices, NoticeDetailActivity.class).get();
        assertEquals("春节期间服务安排", text(detail, R.id.notice_title));
        final JSONObject n = StubServer.start().data.getJSONArray("notices").getJSONObject(0);
        // Marking as read reaches the server asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return n.getJSONArray("readBy").length() == 1;
            }
        });
        // A pull down reloads the first page, now showing the server's read mark.
        pull(notices, true);
        list = rows(notices, 10);
        assertEquals("已读", row(list, 0, R.id.read));

        final NoticeActivity back = notices;
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForFinish(back);
        // The finished screen's result is handed to the main screen by hand.
        shadowOf(main).receiveResult(toNotices, Activity.RESULT_OK, shadowOf(back).getResultIntent());
        // Reading one of the three unread notices gives "2 封未读".
        assertEquals("2 封未读", text(main, R.id.noticeinfo));
    }

    @Test
    public void onlyUnreadNoticesCountAndNoneLeftClearsTheLabel() throws Exception {
        MainActivity main = openMoreTab();
        main.findViewById(R.id.noticeview).performClick();
        Intent toNotices = shadowOf(main).peekNextStartedActivity();
        final NoticeActivity notices = follow(main, NoticeActivity.class).get();
        ListView list = rows(notices, 10);
        // One already read, then the three unread ones, one of them twice.
        for (int row : new int[] { 3, 0, 0, 1, 2 }) {
            list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
            follow(notices, NoticeDetailActivity.class);
            // Each row shows as read at once, before the server answers.
            assertEquals("已读", row(list, row, R.id.read));
        }
        final org.json.JSONArray all = StubServer.start().data.getJSONArray("notices");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reading an already read notice or the same one twice adds nothing, so the three
                // unread notices sum to 3.
                return all.getJSONObject(0).getJSONArray("readBy").length() + all.getJSONObject(1).getJSONArray("readBy").length()
                        + all.getJSONObject(2).getJSONArray("readBy").length() == 3;
            }
        });
        notices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForFinish(notices);
        // The count comes back as a string extra.
        assertEquals("0", shadowOf(notices).getResultIntent().getStringExtra("com.eltetro.android.siji.notice_count"));
        shadowOf(main).receiveResult(toNotices, Activity.RESULT_OK, shadowOf(notices).getResultIntent());
        // A count of zero clears the label instead of showing "0 封未读".
        assertEquals("", text(main, R.id.noticeinfo));
    }

    @Test
    public void anEmptyListPagesNothingAndBackDuringARefreshStillAnswersTheCount() throws Exception {
        MainActivity main = openMoreTab();
        JSONArray all = StubServer.start().data.getJSONArray("notices");
        // The seeded notices are kept aside and put back below.
        StubServer.start().data.put("notices", new JSONArray());
        main.findViewById(R.id.noticeview).performClick();
        NoticeActivity notices = follow(main, NoticeActivity.class).get();
        rows(notices, 0);
        pull(notices, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pulling up an empty list must not leave the spinner running.
        assertFalse(((PullToRefreshListView) notices.findViewById(R.id.listview)).isRefreshing());

        // back while a pull-down refresh runs, whose answer comes first
        synchronized (StubServer.start()) {
            StubServer.start().data.put("notices", all);
            pull(notices, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the lock is released the refresh answer gets 300 ms before the back key.
        Thread.sleep(300);
        notices.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForFinish(notices);
        // The count reflects the three unread notices put back.
        assertEquals("3", shadowOf(notices).getResultIntent().getStringExtra("com.eltetro.android.siji.notice_count"));
    }

    @Test
    public void aTabLeftWhileItsCountLoadsClosesItsDialogAndStillSaysWhy() throws Exception {
        PushTest.sounds();
        MainActivity main = login(UID, PASSWORD);
        StubServer server = StubServer.start();
        synchronized (server) {
            // A changed signtick makes the count request fail with the sso error.
            server.data.getJSONArray("drivers").getJSONObject(0).put("signtick", "elsewhere");
            main.findViewById(R.id.tab_more).performClick();
            ShadowLooper.idleMainLooper();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            PushTest.push("", "新订单", PushTest.flag("0001", "O30001", 0));   // opens the order tab
            // Leaving the tab closes its loading dialog even while the request is still held.
            assertFalse(loading.isShowing());
        }
        // Once the server answers, the error toast still appears.
        waitForToast(main.getString(R.string.sso_error));
    }

    @Test
    public void institutionsListAndDetailShowTheServersText() throws Exception {
        MainActivity main = openMoreTab();
        main.findViewById(R.id.institutionview).performClick();
        InstitutionListActivity institutions = follow(main, InstitutionListActivity.class).get();
        ListView list = rows(institutions, 3);
        assertEquals("司机服务规范", row(list, 0, R.id.inistitution_title));
        // After removing the third institution, a pull down must show two.
        StubServer.start().data.getJSONArray("institutions").remove(2);
        pull(institutions, true);
        list = rows(institutions, 2);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        final InstitutionDetailActivity detail = follow(institutions, InstitutionDetailActivity.class).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.institution_title).length() > 0;
            }
        });
        assertEquals("司机服务规范", text(detail, R.id.institution_title));
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The detail body is loaded as HTML through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("接单后十分钟内联系客户"));
    }

    @Test
    public void callingTheServiceCentreAsksThenDials() throws Exception {
        MainActivity main = openMoreTab();
        main.findViewById(R.id.callview).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("4000000000"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void versionPageOffersTheDownloadOnlyForAnotherVersion() throws Exception {
        MainActivity main = openMoreTab();
        // "1.0" matches the installed version and "1.1" does not; only the second enables
        // download.
        for (String server : new String[] { "1.0", "1.1" }) {
            StubServer.start().data.getJSONObject("version").put("version", server);
            main.findViewById(R.id.chkversionview).performClick();
            final VersionActivity version = follow(main, VersionActivity.class).get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return text(version, R.id.new_version).length() > 0;
                }
            });
            assertEquals("1.0", text(version, R.id.cur_version));
            assertEquals(server, text(version, R.id.new_version));
            assertTrue(text(version, R.id.updatelog).contains("优化定位"));
            assertEquals(!server.equals("1.0"), version.findViewById(R.id.download).isEnabled());
        }
    }

    @Test
    public void clientPageOpensAndLogoutEndsTheSession() throws Exception {
        MainActivity main = openMoreTab();
        main.findViewById(R.id.clientview).performClick();
        assertFalse(follow(main, ClientActivity.class).get().isFinishing());

        main.findViewById(R.id.logoutview).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("是否确定注销？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Logout finishes the main screen at once, while the server learns of it asynchronously.
        assertTrue(main.isFinishing());
        final JSONObject driver = StubServer.start().data.getJSONArray("drivers").getJSONObject(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The logout clears the driver's signtick on the server.
                return !driver.has("signtick");
            }
        });
    }
}
