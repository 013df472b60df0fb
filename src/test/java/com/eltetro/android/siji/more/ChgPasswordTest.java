/*
 * Drives the change-password screen opened from the More tab, filling its three fields and
 * checking both the submit button and what the stub server stores. stored() reads the first driver
 * record in the server's seed data, which holds an MD5 hash, so a refused change leaves
 * MD5(PASSWORD) in place. The last test also shows that the old password no longer logs in, while
 * the new one does.
 */
package com.eltetro.android.siji.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.MD5Util;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.main.LoginActivity;
import com.eltetro.android.siji.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ChgPasswordTest extends AppTestBase {
    private ChgPasswordActivity screen;

    private void open() throws Exception {
        MainActivity main = MoreTabTest.openMoreTab();
        main.findViewById(R.id.chgpwdview).performClick();
        // follow builds the activity from the intent the click started.
        screen = follow(main, ChgPasswordActivity.class).get();
    }

    private void type(String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.pwd1)).setText(old);
        ((EditText) screen.findViewById(R.id.pwd2)).setText(new1);
        ((EditText) screen.findViewById(R.id.pwd3)).setText(new2);
    }

    private String stored() throws Exception {
        // Compared against MD5(PASSWORD) below, so this first record is the logged-in driver's.
        JSONObject driver = StubServer.start().data.getJSONArray("drivers").getJSONObject(0);
        return driver.getString("password");
    }

    @Test
    public void buttonNeedsAllThreeFieldsAndTheNewPasswordsMustMatch() throws Exception {
        open();
        type(PASSWORD, "654321", "");
        // An empty confirmation field keeps the button disabled.
        assertFalse(screen.findViewById(R.id.submit).isEnabled());
        type(PASSWORD, "654321", "654320");
        // Mismatched but filled fields still enable the button; the mismatch is reported only on
        // submit and nothing is sent.
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        screen.findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("新密码不一致"));
        assertEquals(MD5Util.MD5(PASSWORD), stored());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        open();
        type("111111", "654321", "654321");
        screen.findViewById(R.id.submit).performClick();
        waitForToast("旧密码不正确，请重新输入");
        // A refused change keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        assertEquals(MD5Util.MD5(PASSWORD), stored());
    }

    @Test
    public void newPasswordIsStoredAndTheNextLoginNeedsIt() throws Exception {
        open();
        type(PASSWORD, "654321", "654321");
        screen.findViewById(R.id.submit).performClick();
        waitForToast("修改密码成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", SessionShip.getPassword());

        // The old password is now refused, and the failed login leaves the stored session password
        // as the new one.
        typeLogin(Robolectric.setupActivity(LoginActivity.class), UID, PASSWORD);
        waitForToast("登录失败，请重新再试");
        assertEquals("654321", SessionShip.getPassword());
        login(UID, "654321");
    }
}
