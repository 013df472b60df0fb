/*
 * Drives the app's phone-state handling by sending the same telephony broadcasts the system would,
 * then checks what the stub server recorded and which dialogs appeared. The static phone helper
 * sends one broadcast and drains the main looper, so receivers have run before the next assertion.
 * The first test follows an answered incoming call into the order prompt and then into the cancel
 * screen. The second checks that a missed call and an outgoing call raise no order prompt and
 * leave exactly one calls row.
 */
package com.eltetro.android.siji.main;

import static com.eltetro.android.siji.jpush.PushTest.awaitRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.phonereceiver.PhoneBroadcastReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AnswerCallTest extends AppTestBase {
    private static final String TEL = "13511112222";

    /** The phone state broadcast the system sends. */
    static void phone(String state, String number) {
        // Idling the main looper right after sending lets the receiver run before phone returns,
        // so IsCalling and any dialog are already updated when the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void answeredCallIsReportedAndItsOrderCanBeCancelledWithAReason() throws Exception {
        MainActivity main = login(UID, PASSWORD);
        // Ringing followed by off-hook is the answered incoming call; the caller's number is
        // supplied only with the ringing state.
        phone(TelephonyManager.EXTRA_STATE_RINGING, TEL);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(PhoneBroadcastReceiver.IsCalling);
        // awaitRow waits for a calls row with this tel and isComming 1 instead of checking once,
        // because the report can reach the stub server after the broadcast has been handled.
        awaitRow("calls", "tel", TEL, "isComming", "1");

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(PhoneBroadcastReceiver.IsCalling);
        // The order prompt appears only once the call goes idle, and its message includes the
        // caller's number.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否为 " + TEL + " 创建一条订单？", shadowOf(prompt).getMessage().toString());
        // Declining the prompt leads to the cancel screen, which follow then picks up as started
        // from main.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        final AnswerCallCancelActivity cancel = follow(main, AnswerCallCancelActivity.class).get();
        RadioButton personal = (RadioButton) cancel.findViewById(R.id.radio_personal);
        // The checked radio button's own label is the reason expected in the callCancels row, so a
        // change to that label changes the expected value too.
        personal.setChecked(true);
        cancel.findViewById(R.id.cancel).performClick();
        awaitRow("callCancels", "tel", TEL, "reason", personal.getText().toString());
        waitForFinish(cancel);
    }

    @Test
    public void onlyAnAnsweredIncomingCallOffersAnOrder() throws Exception {
        login(UID, PASSWORD);
        // The latest dialog is recorded before any call, so the last assertion can show that no
        // new dialog was created.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Ringing then idle with no off-hook in between is a missed call.
        phone(TelephonyManager.EXTRA_STATE_RINGING, "13600000001"); // missed: not reported
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // an outgoing call is reported as not incoming
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "13600000002"));
        // The outgoing-call broadcast carries the number, and the off-hook that follows is what
        // gets reported with isComming 0.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        awaitRow("calls", "tel", "13600000002", "isComming", "0");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Exactly one calls row in total shows that the missed call added none.
        assertEquals(1, stubserver.StubServer.start().data.getJSONArray("calls").length());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
