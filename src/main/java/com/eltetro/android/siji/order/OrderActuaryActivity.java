/*
 * Fare settlement screen for the current order, reached after driving. onCreate binds the views
 * and fetches the order with GetOrder. On success the order is stored in SessionShip, and
 * initActuaryInfo fills the fields from it and from the session's wait seconds, drive seconds and
 * distance. It then has ChargeRuleClass price waiting and driving through onAccountTotalPrice.
 * Editing distance re-prices through the same callback, and editing either price rebuilds
 * totalPrice. Next sends every value to OrderBalanceActivity for a result, and RESULT_OK from it
 * finishes this screen.
 */
package com.eltetro.android.siji.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.model.OrderModel;

import java.util.Locale;

public class OrderActuaryActivity extends MyBaseActivity {

	private ProgressDialog progressDialog = null;
	
	private Button ruleButton = null;
	private Button nextButton = null;
	
	private TextView orderNumTextView = null;
	private TextView typeTextView = null;
	private TextView waittimeTextView = null;
	private TextView drivertimeTextView = null;
	private EditText distanceEditText = null;
	private EditText driverpriceEditText = null;
	private EditText waitpriceEditText = null;
	
	private EditText cartypeEditText = null;
	private EditText carnumEdtiText = null;
	private EditText endaddrEditText = null;
	
	/**
	 * Written by the pricing callback and by both price watchers, and sent as a string by next; it
	 * stays 0.0 until one of them runs.
	 */
	private Double totalPrice = 0.0;
	
	private ChargeRuleClass.OnAccountedTotalListener onAccountTotalPrice = new ChargeRuleClass.OnAccountedTotalListener() {
		
		@Override
		public void onAccoutned(String waitSeconds, String distance, Double waitPrice, Double drivePrice) {
			/** 计算订单创建到现在的总费用 */
			totalPrice = drivePrice + waitPrice;
			/** 设置订单行驶费用 */
			driverpriceEditText.setText(String.valueOf(drivePrice));
			/** 设置订单等待费用 */
			waitpriceEditText.setText(String.valueOf(waitPrice));
		}
	};
	
	private View.OnFocusChangeListener ditanceFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// On focus the current text object is kept in the tag and the field is cleared for
				// fresh input; on blur an empty field gets the tag's text back.
				distanceEditText.setTag(distanceEditText.getText());
				distanceEditText.setText("");
			} else {
				if (distanceEditText.getText().toString().isEmpty()) {
					distanceEditText.setText(distanceEditText.getTag().toString());
				}
			}
		}
	};
	
	private View.OnFocusChangeListener priceFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				driverpriceEditText.setTag(driverpriceEditText.getText());
				driverpriceEditText.setText("");
			} else {
				if (driverpriceEditText.getText().toString().isEmpty()) {
					driverpriceEditText.setText(driverpriceEditText.getTag().toString());
				}
			}
		}
	};
	
	private TextWatcher distanceChangeListener = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the field on focus also fires this watcher; the empty check keeps an empty
			// distance from being priced.
			if (!distanceEditText.getText().toString().isEmpty()) {
			// Wait time comes from the session, not from the displayed wait text, so only the
			// distance changes between calls.
			ChargeRuleClass.getInstance().AccountTotalPrice(SessionShip.getWaitSeconds(), 
					distanceEditText.getText().toString(),	onAccountTotalPrice);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private TextWatcher driverPriceChangeListener = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String driverPrice = driverpriceEditText.getText().toString();
			String waitPrice = waitpriceEditText.getText().toString();
			// 输入框正在编辑而被清空时，使用获得焦点前保存的值（与下一步相同）
			if (driverPrice.isEmpty() && null != driverpriceEditText.getTag()) {
				driverPrice = driverpriceEditText.getTag().toString();
			}
			if (null != driverPrice && !driverPrice.isEmpty()) {
				// Drive price first replaces the total, then wait price is added, e.g. "42.5" and
				// "6" give 48.5.
				totalPrice = Double.valueOf(driverPrice);
			}
			if (null != waitPrice && !waitPrice.isEmpty()) {
				totalPrice += Double.valueOf(waitPrice);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher waitPriceChangeListener = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String drivePrice = driverpriceEditText.getText().toString();
			String waitPrice = waitpriceEditText.getText().toString();
			if (drivePrice.isEmpty()) {
				
			}
			if (waitPrice.isEmpty()) {
				
			}
			// Both field texts are parsed directly here, so an empty or non-numeric field throws
			// and the total resets to 0.0, e.g. wait "8" while the drive field is cleared on
			// focus.
			try {
				totalPrice = Double.valueOf(driverpriceEditText.getText().toString()) + 
						Double.valueOf(waitpriceEditText.getText().toString());
			} catch (Exception e) {
				totalPrice = 0.0;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderActuaryActivity.this, 
					OrderBalanceActivity.class);
			
			String distanceString = distanceEditText.getText().toString();
			String priceString = driverpriceEditText.getText().toString();
			// 输入框正在编辑而被清空时，使用获得焦点前保存的值
			if (distanceString.isEmpty()) {
				if (null != distanceEditText.getTag()) {
					distanceString = distanceEditText.getTag().toString();
				} else {
					// With no saved tag, the field was never focused and is empty, so "0.0" is
					// sent.
					distanceString = "0.0";
				}
			}
			if (priceString.isEmpty()) {
				if (null != driverpriceEditText.getTag()) {
					priceString = driverpriceEditText.getTag().toString();
				} else {
					priceString = "0.0";
				}
			}
			
			/** 运输费用 */
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_DISTANCE, 
					distanceString);
			// Every extra is passed as a String, including totalPrice, which goes as the text of
			// the Double, e.g. "35.0".
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_DIRVERPRICE, 
					priceString);
			/** 等候费用 */
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_WAITPRICE, 
					waitpriceEditText.getText().toString());
			/** 等候时间 */
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_WAITTIME, 
					waittimeTextView.getText().toString());
			/** 运输时间 */
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_DRIVERTIME, 
					drivertimeTextView.getText().toString());
			/** 总费用 */
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_PRICE, 
					String.valueOf(totalPrice));
			
			intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_TYPE, 
					typeTextView.getText().toString());
			
			// The remark is added only when the session holds an order; otherwise the balance
			// screen gets no remark extra.
			if (null != SessionShip.getOrderModel()) {
				
				intent.putExtra(IntentExtra.EXTRAKEY_BALANCE_REMARK, 
						SessionShip.getOrderModel().getRemark());
			}
			// The request code is matched in onActivityResult to finish this screen when the balance
			// step returns RESULT_OK.
			startActivityForResult(intent, IntentExtra.REQUESTCODE_ACTUARY);
		}
	};
	
	private View.OnClickListener ruleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderActuaryActivity.this, 
					FeeScaleActivity.class);
			
			startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_actuary);
        
        setReferenceViews();
        // Shown before the request because each of the three callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, null, "正在获取信息...");
        
        DriverOrderLogic.GetOrder.request(new DriverOrderLogic.GetOrder.Listener() {
			
			@Override
			public void onSuccess(OrderModel orderModel) {
				progressDialog.dismiss();
				if (null != orderModel) {
					SessionShip.setOrderModel(orderModel);
					
					// Runs only after the order is stored, because initActuaryInfo reads it back
					// from SessionShip.
					initActuaryInfo();
				}
			}

			@Override
			public void onSSOFailure() {
				progressDialog.dismiss();
				Toast.makeText(OrderActuaryActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				Toast.makeText(OrderActuaryActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
        
        // Initial focus goes to car type rather than distance or drive price, whose focus
        // listeners would clear them.
        cartypeEditText.setFocusable(true);
        cartypeEditText.requestFocus();
	}
	
	private void setReferenceViews() {
		orderNumTextView = (TextView) findViewById(R.id.ordernum);
		typeTextView = (TextView) findViewById(R.id.type);
		waittimeTextView = (TextView) findViewById(R.id.waittime);
		drivertimeTextView = (TextView) findViewById(R.id.drivertime);
		distanceEditText = (EditText) findViewById(R.id.driverdistance);
		driverpriceEditText = (EditText) findViewById(R.id.driverprice);
		waitpriceEditText = (EditText) findViewById(R.id.waitprice);
		cartypeEditText = (EditText) findViewById(R.id.cartype);
		carnumEdtiText = (EditText) findViewById(R.id.carnum);
		endaddrEditText = (EditText) findViewById(R.id.endaddr);
		
		// Each of distance and drive price gets a focus listener that keeps and restores text, and
		// a watcher; wait price only gets a watcher.
		distanceEditText.setOnFocusChangeListener(ditanceFocusChangeListener);
		distanceEditText.addTextChangedListener(distanceChangeListener);
		
		driverpriceEditText.setOnFocusChangeListener(priceFocusChangeListener);
		driverpriceEditText.addTextChangedListener(driverPriceChangeListener);
		
		waitpriceEditText.addTextChangedListener(waitPriceChangeListener);
		
		ruleButton = (Button) findViewById(R.id.rule);
		ruleButton.setOnClickListener(ruleClickListener);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(nextClickListener);
	}
	
	private void initActuaryInfo() {
		OrderModel orderModel = SessionShip.getOrderModel();
		if (null != orderModel) {
			orderNumTextView.setText(orderModel.getOrderNum());
			typeTextView.setText(orderModel.getClientType());
			waittimeTextView.setText(formatedSeconds(SessionShip.getWaitSeconds()));
			drivertimeTextView.setText(formatedSeconds(SessionShip.getDriveSeconds()));
			// The session distance is parsed and shown with one decimal and a dot, e.g. "12.345"
			// becomes "12.3". Setting it fires the distance watcher, which prices the rounded
			// value, and the call below then prices the unrounded session value.
			Double distance = Double.valueOf(SessionShip.getOrderDistance());
			distanceEditText.setText(String.format(Locale.US, "%.1f", distance));
			endaddrEditText.setText(orderModel.getEndAddrs());
			
			ChargeRuleClass.getInstance().AccountTotalPrice(SessionShip.getWaitSeconds(), 
					SessionShip.getOrderDistance(), onAccountTotalPrice);
			
			String carInfo = orderModel.getCarName();
			if (carInfo != null && !carInfo.isEmpty()) {
				// Car name holds type and number separated by a comma, e.g. "Sedan,A123" fills
				// both fields; a value with one or three parts leaves both unchanged.
				String[] carInfos = carInfo.split(",");
			
				// 只处理车型、车牌两项的情况
				if (2 == carInfos.length) {
					cartypeEditText.setText(carInfos[0]);
					carnumEdtiText.setText(carInfos[1]);
				}
			}
		}
	}
	/**
	 * 格式化以秒为单位的一段时间
	 */
	private String formatedSeconds(String sec) {
		// Seconds are split into hours, minutes and seconds, e.g. "3725" gives 1, 2, 5 and "1小时 2分
		// 5秒"; "65" gives "1分 5秒" and "42" gives "42秒". When hours are shown, zero minutes and
		// seconds are shown too.
		float seconds = Float.valueOf(sec);
		int hours = (int)(seconds / 3600);
		int mins = (int)(seconds % 3600 / 60);
		int secs = (int)(seconds % 60);
		
		String time = "";
		if (hours > 0) {
			time += String.valueOf(hours) + "小时";
			time += " " + String.valueOf(mins) + "分";
			time += " " + String.valueOf(secs) + "秒";
		} else if (mins > 0) {
			time += String.valueOf(mins) + "分";
			time += " " + String.valueOf(secs) + "秒";
		} else {
			time += String.valueOf(secs) + "秒";
		}
		
		return time;
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for the actuary request closes this screen; cancelling the balance step
		// leaves it open for editing.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case IntentExtra.REQUESTCODE_ACTUARY:
				finish();
				break;
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's down event is consumed here and only its up event reaches the default
		// handling; all other keys pass through unchanged.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				return super.dispatchKeyEvent(event);
			} else {
				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
