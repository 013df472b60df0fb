package com.eltetro.android.siji.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;

import com.eltetro.android.siji.AppTestBase;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.phonereceiver.PhoneBroadcastReceiver;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

public class AnswerCallTest extends AppTestBase {
    private static final String TEL = "13511112222";

    static void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static JSONArray table(final String name, final int size) throws Exception {
        final StubServer server = StubServer.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (server) {
                    return server.data.optJSONArray(name).length() >= size;
                }
            }
        });
        synchronized (server) {
            return new JSONArray(server.data.getJSONArray(name).toString());
        }
    }

    @Test
    public void answeredCallIsReportedAndItsOrderCanBeCancelledWithAReason() throws Exception {
        final MainActivity main = login(UID, PASSWORD);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        phone(TelephonyManager.EXTRA_STATE_RINGING, TEL);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(PhoneBroadcastReceiver.IsCalling);
        JSONArray calls = table("calls", 1);
        assertEquals(TEL, calls.getJSONObject(0).getString("tel"));
        assertEquals("1", calls.getJSONObject(0).getString("isComming"));

        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(PhoneBroadcastReceiver.IsCalling);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt != before && shadowOf(prompt).getMessage().toString()
                .equals("是否为 " + TEL + " 创建一条订单？"));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        final AnswerCallCancelActivity cancel = follow(main, AnswerCallCancelActivity.class).get();
        RadioButton personal = (RadioButton) cancel.findViewById(R.id.radio_personal);
        personal.setChecked(true);
        cancel.findViewById(R.id.cancel).performClick();
        JSONArray cancels = table("callCancels", 1);
        assertEquals(TEL, cancels.getJSONObject(0).getString("tel"));
        assertEquals(personal.getText().toString(), cancels.getJSONObject(0).getString("reason"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cancel.isFinishing();
            }
        });
    }

    @Test
    public void onlyAnAnsweredIncomingCallOffersAnOrder() throws Exception {
        login(UID, PASSWORD);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // missed call: rings, never off the hook
        phone(TelephonyManager.EXTRA_STATE_RINGING, "13600000001");
        assertTrue(PhoneBroadcastReceiver.IsCalling);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // outgoing call: reported as not incoming
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "13600000002"));
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        JSONArray calls = table("calls", 1);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, calls.length());
        assertEquals("13600000002", calls.getJSONObject(0).getString("tel"));
        assertEquals("0", calls.getJSONObject(0).getString("isComming"));
        assertFalse(PhoneBroadcastReceiver.IsCalling);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
    }
}
