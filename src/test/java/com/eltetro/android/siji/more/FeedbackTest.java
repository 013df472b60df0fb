/*
 * Opens the feedback list from the More tab, expects two entries from the seed, adds one through
 * the add screen, and checks that it then heads the list. The add screen's result is passed back
 * by hand with receiveResult, since Robolectric does not deliver activity results on its own.
 */
package com.eltetro.android.siji.more;

import static com.eltetro.android.siji.more.MoreTabTest.row;
import static com.eltetro.android.siji.more.MoreTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

    @Test
    public void newFeedbackIsSentAndThenShownInTheList() throws Exception {
        MainActivity main = MoreTabTest.openMoreTab();
        main.findViewById(R.id.feedbackview).performClick();
        FeedbackActivity list = follow(main, FeedbackActivity.class).get();
        ListView rows = rows(list, 2);
        assertEquals("导航偶尔定位不准", row(rows, 0, R.id.content));

        list.findViewById(R.id.add).performClick();
        // Peeked rather than taken, so follow can still consume this intent, and it is kept to
        // pair the result with the request later.
        Intent toAdd = shadowOf(list).peekNextStartedActivity();
        final FeedbackAddActivity add = follow(list, FeedbackAddActivity.class).get();
        ((EditText) add.findViewById(R.id.contact)).setText("13800001001");
        // The contact field alone is not enough; the feedback text is required too.
        assertFalse(add.findViewById(R.id.submit).isEnabled());
        ((EditText) add.findViewById(R.id.feedback)).setText("夜间订单结算太慢");
        assertTrue(add.findViewById(R.id.submit).isEnabled());
        add.findViewById(R.id.submit).performClick();
        waitForFinish(add);
        assertEquals("发布反馈信息成功", ShadowToast.getTextOfLatestToast());
        // Hands the add screen's result code and intent back to the list, which then reloads.
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        rows = rows(list, 3);
        // The new entry is at row 0, so the list shows the newest first.
        assertEquals("夜间订单结算太慢", row(rows, 0, R.id.content));
    }
}
