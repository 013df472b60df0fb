/*
 * Exercises the login screen against the stub server: a successful login, a wrong password, the
 * enabled state of the login button, and the refusal and warning answers the server can give. Most
 * tests start LoginActivity with Robolectric, enter credentials with typeLogin and then poll with
 * waitFor, because the answer arrives asynchronously. The loginDialog helper keeps the activity it
 * created in lastLogin, so a test can later check whether that activity started another one.
 */
package com.eltetro.android.siji.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void loginShowsTheDriverOnTheStatusTab() throws Exception {
        // Remember-login is turned on before logging in, which is why SessionShip is expected to
        // hold the uid and password afterwards.
        SessionShip.setRememberLogin(true);
        final MainActivity main = login(UID, PASSWORD);
        // The driver's name is filled in asynchronously, so the check polls until the name view
        // exists and shows it. The balance is read only after that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.name);
                return name != null && name.getText().toString().contains("王建国");
            }
        });
        assertEquals("683.20", ((TextView) main.findViewById(R.id.balance)).getText().toString());
        assertEquals(UID, SessionShip.getUid());
        assertEquals(PASSWORD, SessionShip.getPassword());
    }

    @Test
    public void wrongPasswordSaysLoginFailedAndClearsThePassword() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Any password other than PASSWORD is expected to be refused for UID.
        typeLogin(login, UID, "654321");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录失败"));
        // After a failed login the password field is emptied and no activity is started.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginButtonNeedsBothFields() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginid)).setText(UID);
        ((EditText) login.findViewById(R.id.password)).setText("");
        // The button stays disabled while either field is empty. Typing a password enables it, so
        // the check reacts to text changes and not only to the first layout.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void refusedDriversGetTheirDialogAndStayOnTheLoginScreen() throws Exception {
        // Each row pairs a uid that the stub server answers with a dialog and a fragment of that
        // dialog's text. The uid is passed as the assertion message, so a failure names its case.
        String[][] cases = { { "1002", "司机已停用" }, { "1005", "其他设备上登录" }, { "1003", "无法登录" } };
        for (String[] c : cases) {
            AlertDialog dialog = loginDialog(c[0]);
            assertTrue(c[0], shadowOf(dialog).getMessage().toString().contains(c[1]));
        }
        // This checks only the last case's activity, because lastLogin is overwritten on each pass
        // of the loop.
        assertNull(shadowOf(lastLogin).getNextStartedActivity());
    }

    @Test
    public void lowBalanceWarnsThenOpensTheMainScreen() throws Exception {
        // This uid gets a warning instead of a refusal. Confirming the warning still continues to
        // the main screen.
        AlertDialog dialog = loginDialog("1004");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("请及时充值"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(lastLogin).getNextStartedActivity());
    }

    private LoginActivity lastLogin;

    /**
     * The dialog showing before typing is captured so the wait ends only on a newer one. Progress
     * dialogs shown during the request are skipped, since ProgressDialog is a subclass of
     * AlertDialog.
     */
    private AlertDialog loginDialog(String uid) throws Exception {
        lastLogin = Robolectric.setupActivity(LoginActivity.class);
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        typeLogin(lastLogin, uid, PASSWORD);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != before && d != null && !(d instanceof android.app.ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
