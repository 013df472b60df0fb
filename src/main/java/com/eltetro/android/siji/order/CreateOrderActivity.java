/*
 * Screen where the driver enters a customer's name, phone, address, car type and car number to
 * create a new order. Each tap on submit first resets the session's drive and wait seconds,
 * distance and price, and clears the stored timing and distance data. It then checks that name and
 * phone are filled and sends the request through DriverOrderLogic.CreateOrder behind a progress
 * dialog. The listener closes the dialog; a non-null order is saved to SessionShip, marked as
 * ordering and returned to the caller as RESULT_OK, while failures only show a toast and keep the
 * screen open.
 */
package com.eltetro.android.siji.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.sqlite.SQLiteDrivingDistanceHelper;
import com.eltetro.android.siji.sqlite.SQLiteDrivingTimeHelper;

/**
 * 功能：创建订单
 */
public class CreateOrderActivity extends MyBaseActivity {

	/**
	 * Created only when both required fields are filled; every callback dismisses it, so it
	 * must be shown before the request goes out.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Gets the initial focus in onCreate, so the phone number is the first field typed into.
	 */
	private EditText phonenumEditText	= null;
	private EditText customernameEditText = null;
	private EditText customeraddressEditText = null;
	private EditText cartypeEditText = null;
	private EditText carnumberEditText = null;
	private Button submitButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        
        // Must run before the focus request below, because it assigns every view field;
        // requestFocus on the still-null field would throw.
        setReferenceViews();
        setBackButton();
        
        phonenumEditText.setFocusable(true);
        phonenumEditText.requestFocus();
	}
	
	private void setReferenceViews() {
		phonenumEditText = (EditText) findViewById(R.id.phonenum);
		customernameEditText = (EditText) findViewById(R.id.customername);
		customeraddressEditText = (EditText) findViewById(R.id.customeraddress);
		cartypeEditText = (EditText) findViewById(R.id.cartype);
		carnumberEditText = (EditText) findViewById(R.id.carnumber);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(submitClickListener);
		// Pre-fills the address with the location client's current point of interest; the driver
		// can still edit it.
		customeraddressEditText.setText(ExLocationClient.poi);
	}
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			/***** 下单时，先清理订单剩余计时 *****/
			SessionShip.setDriveSeconds("0");
			SessionShip.setWaitSeconds("0");
			SessionShip.setOrderDistance("0");
			SessionShip.setOrderPrice("");
			// The timing tables are opened, both reset and then closed, in that order; the reset
			// calls sit between open and close.
			SQLiteDrivingTimeHelper.openDB();
			SQLiteDrivingTimeHelper.initOrderingDriveTable();
			SQLiteDrivingTimeHelper.initOrderingWaitTable();
			SQLiteDrivingTimeHelper.closeDB();
			/***** 清理SQLite的距离数据 *****/
			SQLiteDrivingDistanceHelper.initSQLiteHelper();

			// The reset above runs on every tap, even when this check then rejects the input. Name
			// is checked before phone, so with both empty only the name prompt is shown.
			if (customernameEditText.getText().toString().isEmpty()) {
				Toast.makeText(CreateOrderActivity.this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
			} else if (phonenumEditText.getText().toString().isEmpty()){
				Toast.makeText(CreateOrderActivity.this, "请输入客户电话", Toast.LENGTH_SHORT).show();
			} else {
				// Shown before the request goes out, because each listener callback dismisses it.
				progressDialog = ProgressDialog.show(CreateOrderActivity.this, null, "正在创建订单");
				DriverOrderLogic.CreateOrder.request(
						customernameEditText.getText().toString(), 
						phonenumEditText.getText().toString(), 
						customeraddressEditText.getText().toString(), 
						cartypeEditText.getText().toString(), 
						carnumberEditText.getText().toString(), 
						createOrderListener);
			}
		}
	};
	
	private DriverOrderLogic.CreateOrder.Listener createOrderListener = new DriverOrderLogic.CreateOrder.Listener() {
		
		@Override
		public void onSuccess(OrderModel orderModel) {
			progressDialog.dismiss();
			// A null order closes the dialog but leaves the screen open with no message.
			if (null != orderModel) {
				SessionShip.setOrderModel(orderModel);
				
				Intent intent = new Intent();
				// RESULT_OK with an empty intent tells the caller that an order now exists in
				// SessionShip.
				setResult(RESULT_OK, intent);
				SessionShip.setOrdering(true);
				
				finish();
			}
		}

		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(CreateOrderActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(CreateOrderActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
}
