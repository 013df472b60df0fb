/*
 * Settings screen for a network switch, the location reporting period and a server time sync. The
 * switch writes straight to SessionShip. Tapping the period text opens an in-layout dialog of five
 * buttons; the chosen one updates SessionShip and restarts ExLocationClient with the new interval.
 * Tapping the date row fetches the server time and hands it to DateTimeUtility. The period is
 * shown as "N 秒", and the listeners parse that label back into seconds.
 */
package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.WiperSwitch;
import com.eltetro.android.siji.business.VersionLogic;
import com.eltetro.android.siji.location.ExLocationClient;

public class SettingActivity extends MyBaseActivity implements WiperSwitch.OnChangedListener {

	private ProgressDialog progressDialog = null;
	private WiperSwitch wiperSwitch = null;
	/**
	 * Overlay holding the five period buttons; tapping its background, picking a button or
	 * pressing back hides it.
	 */
	private View dialogView = null;
	private Button sec5Button = null;
	private Button sec10Button = null;
	private Button sec20Button = null;
	private Button sec30Button = null;
	private Button sec60Button = null;
	private TextView periodTextView = null;
	private View datetimeView = null;
	
	/**
	 * Holds five nulls until setReferenceViews fills it; the click listeners loop over it to reset
	 * every button's background.
	 */
	private Button[] buttons = new Button[5];

	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogView.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener secClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the previous highlight before the choice is applied.
			for (Button button : buttons) {
				button.setBackgroundResource(R.drawable.bg_white_button);
			}

			Button selectButton = (Button) v;
			periodTextView.setText(selectButton.getText().toString());
			// The button label is the period text, e.g. "10 秒"; removing " 秒" leaves 10 seconds,
			// which setPeriod stores as 10000 ms, and the location client gets 10 * 1000 ms.
			SessionShip.setPeriod(Integer.valueOf(selectButton.getText().toString().replaceAll(" 秒", "")));
			// Stopping and then starting the client applies the new interval, e.g. choosing 30
			// seconds calls start(30000).
			ExLocationClient.stop();
			ExLocationClient.start(Integer.valueOf(selectButton.getText().toString().replaceAll(" 秒", "")) * 1000);

			dialogView.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener periodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			for (Button button : buttons) {
				button.setBackgroundResource(R.drawable.bg_white_button);
			}

			// Parses the current label, e.g. "20 秒" gives 20, and highlights the matching button;
			// a value other than 5, 10, 20, 30 or 60 highlights none.
			switch (Integer.valueOf(periodTextView.getText().toString().replaceAll(" 秒", ""))) {
				case 5:
					sec5Button.setBackgroundResource(R.color.grayLv0_5);
					break;
				case 10:
					sec10Button.setBackgroundResource(R.color.grayLv0_5);
					break;
				case 20:
					sec20Button.setBackgroundResource(R.color.grayLv0_5);
					break;
				case 30:
					sec30Button.setBackgroundResource(R.color.grayLv0_5);
					break;
				case 60:
					sec60Button.setBackgroundResource(R.color.grayLv0_5);
					break;
			}

			dialogView.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener datetimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog = ProgressDialog.show(SettingActivity.this, null, "正在校对时间...");
			VersionLogic.GetServerDateTime.request(getServerDateTimeListener);
		}
	};

	private VersionLogic.GetServerDateTime.Listener getServerDateTimeListener = new VersionLogic.GetServerDateTime.Listener() {

		@Override
		public void onSuccess(final String serverDateTime) {
			// progressDialog is set in datetimeClickListener just before the request, so it is
			// present here.
			progressDialog.dismiss();
			Toast.makeText(SettingActivity.this, "校对成功", Toast.LENGTH_SHORT).show();
			// DateTimeUtility.init receives the server's date-time string exactly as returned.
			DateTimeUtility.init(serverDateTime);
		}

		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(SettingActivity.this, "校对失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		setBackButton();

		setReferenceViews();

		wiperSwitch.setChecked(SessionShip.getSettingNetwork());
		// e.g. a stored period of 10000 shows as "10 秒", the format the period listeners strip "
		// 秒" from.
		periodTextView.setText(SessionShip.getPeriod() / 1000 + " 秒");
	}

	private void setReferenceViews() {
		datetimeView = findViewById(R.id.datetimeLayout);
		datetimeView.setOnClickListener(datetimeClickListener);
		
		periodTextView = (TextView) findViewById(R.id.period);
		periodTextView.setOnClickListener(periodClickListener);

		wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch);
		wiperSwitch.setOnChangedListener(this);

		dialogView = findViewById(R.id.dialogview);
		dialogView.setOnClickListener(dialogClickListener);

		sec5Button = (Button) findViewById(R.id.sec5);
		sec10Button = (Button) findViewById(R.id.sec10);
		sec20Button = (Button) findViewById(R.id.sec20);
		sec30Button = (Button) findViewById(R.id.sec30);
		sec60Button = (Button) findViewById(R.id.sec60);
		sec5Button.setOnClickListener(secClickListener);
		sec10Button.setOnClickListener(secClickListener);
		sec20Button.setOnClickListener(secClickListener);
		sec30Button.setOnClickListener(secClickListener);
		sec60Button.setOnClickListener(secClickListener);
		
		// Replaces the nulls; this must run before any button or period click so the reset loops
		// see real buttons.
		buttons = new Button[]{ sec5Button, sec10Button, sec20Button, sec30Button, sec60Button };
	}

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Persists each toggle at once; there is no separate save step.
		SessionShip.setSettingNetwork(checkState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean super_return = true;
		// On back key-down, closes the period dialog if it is open and otherwise finishes; true is
		// returned in both cases so the default back handling does not also run.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_UP) {
			if (dialogView.getVisibility() == View.VISIBLE) {
				dialogView.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			super_return = super.dispatchKeyEvent(event);
		}
		return super_return;
	}
}
