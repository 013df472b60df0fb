/*
 * Collects a customer's phone, name, address and car details and creates an order through
 * DriverOrderLogic.CreateOrder. Each phone edit is checked for length, and an accepted number
 * starts a name lookup that fills and locks the name field when a name comes back. Submit checks
 * the number again, resets the session's timing, distance and price values and the local drive and
 * wait tables, then checks the name and location before sending. On success the order is stored in
 * SessionShip, ordering is set and the activity finishes with RESULT_OK.
 */
package com.eltetro.android.siji.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetro.android.siji.LayoutId;
import com.eltetro.android.siji.MyExBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.ViewReferenceId;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.sqlite.SQLiteDrivingDistanceHelper;
import com.eltetro.android.siji.sqlite.SQLiteDrivingTimeHelper;

@LayoutId(R.layout.activity_create_order2)
public class CreateOrder2Activity extends MyExBaseActivity{

	@ViewReferenceId(R.id.phonenum) private EditText etPhoneNum = null;
	@ViewReferenceId(R.id.customername) private EditText etCustomerName = null;
	@ViewReferenceId(R.id.customeraddress) private EditText etCustomerAddress = null;
	@ViewReferenceId(R.id.cartype) private EditText etCarType = null;
	@ViewReferenceId(R.id.carnumber) private EditText etCarNumber = null;
	@ViewReferenceId(R.id.submit) private Button btnSubmit = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set by onTextChanged and read by afterTextChanged, which runs after it for the same edit, so
	 * the lookup sees the verdict for the current text.
	 */
	private Boolean isPhoneNumOK = false;
	@Override
	protected void onBaseCreated(Bundle savedInstanceState) {
		this.setBackButton();
		// The address starts from ExLocationClient.poi and stays editable.
		etCustomerAddress.setText(ExLocationClient.poi);
		etPhoneNum.addTextChangedListener(this.phoneNumTextWatcher);
		etPhoneNum.setOnFocusChangeListener(this.phoneNumChangeListener);
		btnSubmit.setOnClickListener(this.submitClickListener);
		etPhoneNum.setFocusable(true);
		etPhoneNum.requestFocus();
	}
	
	private TextWatcher phoneNumTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String phone = etPhoneNum.getText().toString();
			int length = phone.length();
			// An 11-digit number must start with "1", and more than 11 characters is always
			// rejected; the alert shows on every edit while this holds, and the name is cleared
			// and unlocked.
			if ((11 == length && !phone.startsWith("1")) || 11 < length)
			{
				new AlertDialog.Builder(CreateOrder2Activity.this)
				.setMessage("您输入的电话号码不符合规则")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				etCustomerName.setText("");
				etCustomerName.setEnabled(true);
				isPhoneNumOK = false;
			}
			else
			{
				// Lengths 6, 8 and 11 are accepted; any other shorter length clears and unlocks
				// the name without an alert, as while the number is still being typed.
				if (6 == length || 8 == length || 11 == length)
				{
					isPhoneNumOK = true;
				}
				else
				{
					etCustomerName.setText("");
					etCustomerName.setEnabled(true);
					isPhoneNumOK = false;
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (isPhoneNumOK)
			{
				final String phone = etPhoneNum.getText().toString();
				DriverLogic.GetClientNameByPhone.request(phone, new DriverLogic.GetClientNameByPhone.Listener() {
					
					@Override
					public void onSuccess(String name) {
						// 号码已改时，迟到的结果不再填入
						if (!phone.equals(etPhoneNum.getText().toString()))
						{
							return;
						}
						if (null == name || name.isEmpty())
						{
							etCustomerName.setText("");
							etCustomerName.setEnabled(true);
						}
						else
						{
							etCustomerName.setText(name);
							// The field stays locked until an edit gives a rejected length or a
							// lookup for a new number returns no name.
							etCustomerName.setEnabled(false);
						}
					}
				});
			}
		}
	};
	
	private View.OnFocusChangeListener phoneNumChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String phone = etPhoneNum.getText().toString();
			int length = phone.length();
			// Applies the same rules as the text watcher, checked again because the button can be
			// pressed whatever isPhoneNumOK holds.
			if ((6 != length && 8 != length && 11 != length)
			|| (11 == length && !phone.startsWith("1")) || 11 < length)
			{
				new AlertDialog.Builder(CreateOrder2Activity.this)
				.setMessage("您输入的电话号码不符合规则")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			else 
			{
				//重置计时信息
				SessionShip.setDriveSeconds("0");
				SessionShip.setWaitSeconds("0");
				SessionShip.setOrderDistance("0");
				SessionShip.setOrderPrice("");
				
				//清空当前订单的计时表
				SQLiteDrivingTimeHelper.openDB();
				SQLiteDrivingTimeHelper.initOrderingDriveTable();
				SQLiteDrivingTimeHelper.initOrderingWaitTable();
				SQLiteDrivingTimeHelper.closeDB();
				
				//重置计程
				SQLiteDrivingDistanceHelper.initSQLiteHelper();
				// The resets above run before these checks, so a submit turned away for a missing
				// name or location has still cleared the timing and distance state.
				if (etCustomerName.getText().toString().isEmpty())
				{
					Toast.makeText(CreateOrder2Activity.this, "请输入客户姓名", Toast.LENGTH_SHORT).show();
				}
				else if (etPhoneNum.getText().toString().isEmpty())
				{
					Toast.makeText(CreateOrder2Activity.this, "请输入客户电话", Toast.LENGTH_SHORT).show();
				}
				else if (null == ExLocationClient.latLng)
				{
					new AlertDialog.Builder(CreateOrder2Activity.this)
					.setMessage("\n还未获得当前位置信息，无法创建订单，请返回前一页获取订单\n")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
				else 
				{
					progressDialog = ProgressDialog.show(CreateOrder2Activity.this, null, "正在创建订单");
					DriverOrderLogic.CreateOrder.request(etCustomerName.getText().toString(), 
							etPhoneNum.getText().toString(), etCustomerAddress.getText().toString(), 
							etCarType.getText().toString(), etCarNumber.getText().toString(), createOrderListener);
				}	
			}
		}
	};
	
	private DriverOrderLogic.CreateOrder.Listener createOrderListener = new DriverOrderLogic.CreateOrder.Listener() {
		
		@Override
		public void onSuccess(OrderModel orderModel) {
			// Each of the three callbacks dismisses the dialog shown before the request; a null
			// order closes only the dialog and leaves the form open.
			progressDialog.dismiss();
			if (null != orderModel)
			{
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
			Toast.makeText(CreateOrder2Activity.this, 
					getString(R.string.sso_error), 
					Toast.LENGTH_SHORT).show();

		}
		
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(CreateOrder2Activity.this, 
					"请求失败，请稍后再试", 
					Toast.LENGTH_SHORT).show();
		}
	};
}
