/*
 * Runs the recharge screen. The three preset buttons only fill the amount box. The recharge button
 * parses the box, rejects any value that is not a positive number, then shows a progress dialog
 * and sends the trimmed text to DriverLogic.Recharge. Every listener outcome closes the dialog
 * first. Only success sets RESULT_OK and finishes; both failures leave the screen open for another
 * try.
 */
package com.eltetro.android.siji.status;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.business.DriverLogic;

/**
 * 充值界面: pick 100/200/500 or type an amount, then send it with DriverLogic.Recharge.
 */
public class RechargeActivity extends MyBaseActivity {

	private ProgressDialog progressDialog = null;

	private EditText valueEditText = null;
	private Button rechargeButton = null;

	/**
	 * The amount buttons copy their tag (the amount) into the input box.
	 */
	private View.OnClickListener amountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the amount string set by setAmountButton; for example, the 200 button
			// puts 200 into the box.
			valueEditText.setText(String.valueOf(v.getTag()));
		}
	};

	private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = valueEditText.getText().toString().trim();
			double amount = 0;
			// Unparsable text leaves amount at 0, so it is rejected below in the same way as an
			// empty box, zero or a negative value.
			try {
				amount = Double.valueOf(value);
			} catch (NumberFormatException e) {
			}
			if (0 >= amount) {
				Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				return;
			}

			progressDialog = ProgressDialog.show(RechargeActivity.this, null, "正在充值...");
			// The server gets the trimmed text as typed, not the parsed double.
			DriverLogic.Recharge.request(value, rechargeListener);
		}
	};

	private DriverLogic.Recharge.Listener rechargeListener = new DriverLogic.Recharge.Listener() {
		@Override
		public void onSuccess() {
			dismiss();
			Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
			// The calling screen receives RESULT_OK only on this path; the failure paths set no
			// result.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onSSOFailure() {
			dismiss();
			Toast.makeText(RechargeActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			dismiss();
			Toast.makeText(RechargeActivity.this, "充值失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		setBackButton();

		valueEditText = (EditText) findViewById(R.id.recharge_value);
		rechargeButton = (Button) findViewById(R.id.recharging);
		rechargeButton.setOnClickListener(rechargeClickListener);

		setAmountButton(R.id.recharge100, "100");
		setAmountButton(R.id.recharge200, "200");
		setAmountButton(R.id.recharge500, "500");
	}

	private void setAmountButton(int id, String amount) {
		View button = findViewById(id);
		button.setTag(amount);
		button.setOnClickListener(amountClickListener);
	}

	/**
	 * Nulling the field makes later calls do nothing.
	 */
	private void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
