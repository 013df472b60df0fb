/*
 * Shows the fee rules as a static layout with the base back button; the fare screen's rule button
 * opens it.
 */
package com.eltetro.android.siji.order;

import android.os.Bundle;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;

/**
 * 功能：计价规则显示
 */
public class FeeScaleActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_scale);
        
        setBackButton();
	}
}
