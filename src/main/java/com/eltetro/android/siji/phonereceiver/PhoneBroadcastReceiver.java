package com.eltetro.android.siji.phonereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverLogic;

/**
 * Follows the phone state. IsCalling is true while a call rings or is off the hook. A call that
 * goes off the hook is reported to the server (isComming "1" incoming, "0" outgoing); when an
 * answered incoming call ends, the main screen offers an order for its number.
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static so that the state outlives each short-lived receiver instance.
	 */
	public static boolean IsCalling = false;

	// Receivers are made anew for each broadcast, so the call in progress is kept here
	private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
	private static String number = null;
	private static boolean isComming = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 去电
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// The outgoing broadcast comes before OFFHOOK, so the number is already set when the
			// call is reported.
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			isComming = false;
			return;
		}

		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			// 来电响铃
			IsCalling = true;
			isComming = true;
			// Only a non-null number overwrites. A RINGING broadcast without the number leaves the
			// field as it was.
			if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
				number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			}
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// 接听或拨出
			IsCalling = true;
			// Reported only on the change into OFFHOOK, so a repeated OFFHOOK broadcast does not
			// report the same call twice.
			if (!TelephonyManager.EXTRA_STATE_OFFHOOK.equals(lastState) && SessionShip.isLogin() && number != null) {
				DriverLogic.UpdateDriverCall.request(number, isComming ? "1" : "0");
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			// 挂断
			IsCalling = false;
			// OFFHOOK before IDLE means the incoming call was answered. RINGING followed directly
			// by IDLE, a missed call, offers nothing.
			if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(lastState) && isComming && number != null
					&& SessionShip.isLogin() && UILApplication.getMainActivity() != null) {
				UILApplication.getMainActivity().AnswerIdle(number);
			}
			// Cleared on hang-up so the next call starts fresh.
			number = null;
			isComming = false;
		}
		// A broadcast with no state leaves lastState unchanged.
		if (state != null) {
			lastState = state;
		}
	}
}
