package com.eltetro.android.siji.status;

import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.TextView;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;

/**
 * 收入信息界面: yesterday's income total above the AccountDayFragment detail list.
 */
public class AccountActivity extends MyBaseActivity {

	private TextView yestodayIncomeTextView = null;

	/**
	 * The fragment reports the day's total after each full load.
	 */
	private AccountDayFragment.UpdatedListener dayUpdatedListener = new AccountDayFragment.UpdatedListener() {
		@Override
		public void onUpdated(String balance) {
			// The fragment's text is shown as passed, with no formatting here.
			yestodayIncomeTextView.setText(balance);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		setBackButton();

		yestodayIncomeTextView = (TextView) findViewById(R.id.yestodayincome);

		// A restored activity already has the fragment; only the listener is set again.
		FragmentManager fragmentManager = getFragmentManager();
		AccountDayFragment fragment = (AccountDayFragment) fragmentManager.findFragmentById(R.id.day_income_view);
		if (null == fragment) {
			fragment = new AccountDayFragment();
			fragmentManager.beginTransaction().add(R.id.day_income_view, fragment).commit();
		}
		// This is set on every create, so a recreated activity's fragment reports to this
		// instance's TextView and not to the old one.
		fragment.setUpdatedListener(dayUpdatedListener);
	}
}
