package com.eltetro.android.siji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.eltetro.android.siji.main.LoginActivity;
import com.eltetro.android.siji.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app in Robolectric against the stub server; the jobs' tests start from here. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String UID = "1001";
    public static final String PASSWORD = "123456";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        // Each test starts from reset server data, so rows written by an earlier test are not
        // seen.
        StubServer.start().reset();
        SessionShip.clearOrder();                                // as in a new process: no order left by another test
    }

    /** Idles the main looper until the condition holds (HTTP answers come on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits at most 10 s, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // HTTP answers are posted to the main looper, so it must be idled for their callbacks
            // to run.
            ShadowLooper.idleMainLooper();
            // The sleep gives the server and HTTP threads time to answer between idles.
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs work posted in the same pass, before the
        // caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity finishes (it may wait for an HTTP answer first). */
    public static void waitForFinish(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits until the latest toast reads the text. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Types the account and password into the login screen and presses the button. */
    public static void typeLogin(LoginActivity login, String uid, String password) {
        ((EditText) login.findViewById(R.id.loginid)).setText(uid);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((Button) login.findViewById(R.id.login)).performClick();
    }

    /** Logs in from the launcher screen and returns the main screen it opens. */
    public static MainActivity login(String uid, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        typeLogin(login, uid, password);
        return Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup().get();
    }

    /** Waits until the activity starts another one (it may wait for an HTTP answer first) and returns its intent. */
    public static Intent waitForStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent. AppStart peeks instead so that it
                // leaves the intent in place.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or a different class was started. The intent is consumed
        // in either case.
        assertTrue("no start of " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
