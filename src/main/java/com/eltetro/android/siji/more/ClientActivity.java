package com.eltetro.android.siji.more;

import android.os.Bundle;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;

/**
 * 客户端页面: shows the client app's information and download code; only the back button acts.
 */
public class ClientActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client);

		// Called after setContentView, so any view it reaches is already in place.
		setBackButton();
	}
}
