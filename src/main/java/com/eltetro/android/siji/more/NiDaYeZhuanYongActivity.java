/*
 * Test screen for the charge calculation. On creation it puts an order model and an agent id into
 * SessionShip and reloads the charge rules. Each of the two buttons then sends the typed text to
 * ChargeRuleClass, one for a waiting price and one for a driving price. A single listener writes
 * each result into tvResult.
 */
package com.eltetro.android.siji.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetro.android.siji.LayoutId;
import com.eltetro.android.siji.MyExBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.ViewReferenceId;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.order.ChargeRuleClass;

/**
 * 计费测试页面
 * 
 */

@LayoutId(R.layout.activity_ni_da_ye_zhuan_yong)
public class NiDaYeZhuanYongActivity extends MyExBaseActivity {

	@ViewReferenceId(R.id.btnDistance)
	private Button btnDistance = null;
	@ViewReferenceId(R.id.btnWait)
	private Button btnWait = null;
	@ViewReferenceId(R.id.teInput)
	private EditText teInput = null;
	@ViewReferenceId(R.id.tvResult)
	private TextView tvResult = null;
	@Override
	protected void onBaseCreated(Bundle savedInstanceState) {
		OrderModel orderModel=new OrderModel();
		orderModel.setCreateDate("2016-03-25 4:00:01");
		// The order and the agent id are placed in the session before the reload call below, and
		// the buttons are wired only after it.
		SessionShip.setOrderModel(orderModel);
		SessionShip.getDriverInfoModel().setAgentId("fdf534fe13784d32");
		// Loads the rules for this state before any button can be tapped; the shared instance may hold another order's.
		ChargeRuleClass.getInstance().reloadChargeRule();
		btnWait.setOnClickListener(waitClickListener);
		btnDistance.setOnClickListener(distanceClickListener);
	}
	
	
	private View.OnClickListener waitClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The raw text, even when empty, is passed unparsed; turning it into a number is left
			// to ChargeRuleClass.
			ChargeRuleClass.getInstance().AccountWaitPrice(teInput.getText().toString(), onAccountedListener);
		}
	};
	private View.OnClickListener distanceClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChargeRuleClass.getInstance().AccountDrivePrice(teInput.getText().toString(), onAccountedListener);
		}
	};
	/**
	 * Shared by both buttons, so tvResult shows the result of whichever calculation reported last.
	 */
	private ChargeRuleClass.OnAccountedListener onAccountedListener=new ChargeRuleClass.OnAccountedListener() {
		
		@Override
		public void onAccounted(String input, Double result) {
			// A null result would throw here, because toString is called on the Double.
			tvResult.setText(result.toString());
		}
	};
}
