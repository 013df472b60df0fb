/*
 * Opens LoginActivity against the stub server and reports what ends up on screen. Without the
 * account property the login screen is reported. With it, the test types the credentials and waits
 * for the first of three outcomes: a started activity, a toast, or an alert dialog that is not a
 * progress dialog. Only a started activity leads on to MainActivity, built from the captured
 * intent, which must load the session's driver info. The report lists visible texts from the
 * screen and from any showing dialog, plus the latest toast.
 */
package com.eltetro.android.siji;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetro.android.siji.main.LoginActivity;
import com.eltetro.android.siji.main.MainActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app from its launcher screen against the stub server, prints what the screen
 * shows and writes target/screenshot.png. With -Daccount=... -Dpassword=... it logs in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Activity shown = login;
        String account = System.getProperty("account");
        if (account != null) {
            typeLogin(login, account, System.getProperty("password", ""));
            // A one-element array lets the anonymous Callable pass the intent back, because
            // captured locals must be final.
            final Intent[] next = new Intent[1];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // peek leaves the intent queued, unlike getNextStartedActivity, which removes
                    // it.
                    next[0] = Shadows.shadowOf(login).peekNextStartedActivity();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // A ProgressDialog is also an AlertDialog, so it is excluded; waiting then
                    // stops on the login result rather than on its loading dialog.
                    return next[0] != null || ShadowToast.getLatestToast() != null
                            || (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog));
                }
            });
            if (next[0] != null) {
                // The login screen stays the one reported unless an intent was captured.
                shown = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return SessionShip.getDriverInfoModel() != null;
                    }
                });
                // The pause and the final idle let later HTTP answers reach the main looper before
                // the screen is read.
                Thread.sleep(500);
                ShadowLooper.idleMainLooper();
            }
        }
        System.out.println("=== screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the screen qualifiers in
        // @Config; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or this constructor
        // throws.
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== screenshot: target/screenshot.png");
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView; a view that is not
     * visible skips its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
