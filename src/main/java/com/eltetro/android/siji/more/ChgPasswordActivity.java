package com.eltetro.android.siji.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltetro.android.siji.MD5Util;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.DriverLogic;

public class ChgPasswordActivity extends MyBaseActivity {
	
	private ProgressDialog progressDialog = null;
	
	private EditText pwd1EditText = null;			// 旧密码
	private EditText pwd2EditText = null;			// 新密码
	private EditText pwd3EditText = null;			// 再次输入新密码
	private Button submitButton = null;			// 确定
	
	private TextWatcher textChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String pwd1String = pwd1EditText.getText().toString();
			String pwd2String = pwd2EditText.getText().toString();
			String pwd3String = pwd3EditText.getText().toString();
			
			submitButton.setEnabled(!pwd1String.isEmpty() && !pwd2String.isEmpty() && !pwd3String.isEmpty());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String pwd2String = pwd2EditText.getText().toString();
			String pwd3String = pwd3EditText.getText().toString();
			
			if (!pwd2String.equals(pwd3String)) {
				Toast.makeText(ChgPasswordActivity.this, "新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			} else {
				progressDialog = ProgressDialog.show(ChgPasswordActivity.this, null, "正在修改密码...");
				DriverLogic.ChangePassword.request(MD5Util.MD5(pwd3EditText.getText().toString()),
						MD5Util.MD5(pwd1EditText.getText().toString()), changePasswordListener);
			}
		}
	};
	
	private DriverLogic.ChangePassword.Listener changePasswordListener = new DriverLogic.ChangePassword.Listener() {
		
		@Override
		public void onSuccess() {
			progressDialog.dismiss();
			progressDialog = null;
			
			SessionShip.setPassword(pwd3EditText.getText().toString());
			
			Toast.makeText(ChgPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
			
			finish();
		}

		@Override
		public void onPasswordFailure() {
			progressDialog.dismiss();
			progressDialog = null;
			
			Toast.makeText(ChgPasswordActivity.this, "旧密码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			progressDialog = null;
			
			Toast.makeText(ChgPasswordActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			progressDialog = null;
			
			Toast.makeText(ChgPasswordActivity.this, "修改密码失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chg_password);
		
		setBackButton();
		
		setReferenceViews();
	}
	
	private void setReferenceViews() {
		pwd1EditText = (EditText) findViewById(R.id.pwd1);
		pwd2EditText = (EditText) findViewById(R.id.pwd2);
		pwd3EditText = (EditText) findViewById(R.id.pwd3);
		submitButton = (Button) findViewById(R.id.submit);
		
		pwd1EditText.addTextChangedListener(textChangedListener);
		pwd2EditText.addTextChangedListener(textChangedListener);
		pwd3EditText.addTextChangedListener(textChangedListener);
		
		submitButton.setOnClickListener(submitClickListener);
	}
}
