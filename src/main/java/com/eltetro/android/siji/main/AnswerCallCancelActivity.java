/*
 * Lets the driver pick a cancellation reason from four radio buttons and cancel an order tied to
 * the phone number passed in the launching intent. Checking a button stores its label as the
 * reason; the cancel button shows a progress dialog and sends the number and reason through
 * DriverOrderLogic.CancelOrderForAnswerCall, whose listener dismisses the dialog and then either
 * closes the screen or shows an error toast.
 */
package com.eltetro.android.siji.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.constants.IntentExtra;

public class AnswerCallCancelActivity extends MyBaseActivity {

	private ProgressDialog progressDialog = null;
	private RadioButton consultRadioButton = null;
	private RadioButton personalRadioButton = null;
	private RadioButton serviceRadioButton = null;
	private RadioButton driverRadioButton = null;
	private Button cancelButton = null;

	/**
	 * Label of the checked radio button; it stays null until one is checked, and that null is what
	 * gets sent if the driver cancels without choosing.
	 */
	private String cancelReason = null;
	/**
	 * Phone number read from the intent in onCreate.
	 */
	private String tel = null;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking a button fires this listener too, so only the newly checked button may
			// set the reason.
			if (isChecked) {
				cancelReason = ((RadioButton) buttonView).getText().toString();
			}
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept in a field so each result callback below can dismiss it.
			progressDialog = ProgressDialog.show(AnswerCallCancelActivity.this, null, "正在取消...");
			DriverOrderLogic.CancelOrderForAnswerCall.request(
					tel,
					cancelReason,
					cancelOrderForAnswerCallListener);
		}
	};

	private DriverOrderLogic.CancelOrderForAnswerCall.Listener cancelOrderForAnswerCallListener = new DriverOrderLogic.CancelOrderForAnswerCall.Listener() {

		@Override
		public void onSuccess() {
			progressDialog.dismiss();
			// Closing on success returns to whichever screen started this one.
			finish();
		}

		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(AnswerCallCancelActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(AnswerCallCancelActivity.this, "取消订单失败，请重新登录", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_call_cancel);
		// Read before the views are wired, so tel is set before the cancel button can be pressed.
		this.tel = getIntent().getStringExtra(IntentExtra.EXTRAKEY_CANCELANSWERTEL);
		setReferenceViews();
	}

	private void setReferenceViews() {
		this.consultRadioButton = (RadioButton) findViewById(R.id.radio_consult);
		this.personalRadioButton = (RadioButton) findViewById(R.id.radio_personal);
		this.serviceRadioButton = (RadioButton) findViewById(R.id.radio_service);
		this.driverRadioButton = (RadioButton) findViewById(R.id.radio_driver);
		this.cancelButton = (Button) findViewById(R.id.cancel);
		this.consultRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.personalRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.serviceRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.driverRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.cancelButton.setOnClickListener(this.cancelClickListener);
	}
}
