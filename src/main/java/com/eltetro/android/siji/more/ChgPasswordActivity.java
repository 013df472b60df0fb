/*
 * Screen that lets a driver change the login password by entering the old password once and the
 * new one twice. A shared text watcher keeps the submit button enabled only while all three fields
 * are filled. On click, the two new entries are compared; if they match, both passwords are
 * MD5-hashed and sent through DriverLogic.ChangePassword. Each result callback closes the progress
 * dialog opened on click, and only success updates the session password and closes the screen.
 */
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
	
	private EditText oldPasswordEditText = null;			// 旧密码
	private EditText newPasswordEditText = null;			// 新密码
	private EditText againPasswordEditText = null;			// 再次输入新密码
	private Button submitButton = null;			// 确定
	
	/**
	 * One watcher is attached to all three fields, so typing in any of them re-evaluates the
	 * button from the current text of every field.
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String oldPassword = oldPasswordEditText.getText().toString();
			String newPassword = newPasswordEditText.getText().toString();
			String againPassword = againPasswordEditText.getText().toString();
			
			submitButton.setEnabled(!oldPassword.isEmpty() && !newPassword.isEmpty() && !againPassword.isEmpty());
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
			String newPassword = newPasswordEditText.getText().toString();
			String againPassword = againPasswordEditText.getText().toString();
			
			// A mismatch stops here with no request sent, so no progress dialog exists yet. For
			// example, "abc1" and "abc2" only show the toast.
			if (!newPassword.equals(againPassword)) {
				Toast.makeText(ChgPasswordActivity.this, "新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			} else {
				progressDialog = ProgressDialog.show(ChgPasswordActivity.this, null, "正在修改密码...");
				// The new password is passed first and the old one second, each hashed. The new
				// value is read from the confirmation field, which equals the new-password field
				// once the check above has passed.
				DriverLogic.ChangePassword.request(MD5Util.MD5(againPasswordEditText.getText().toString()),
						MD5Util.MD5(oldPasswordEditText.getText().toString()), changePasswordListener);
			}
		}
	};
	
	private DriverLogic.ChangePassword.Listener changePasswordListener = new DriverLogic.ChangePassword.Listener() {
		
		@Override
		public void onSuccess() {
			// Every callback dismisses the dialog created in the click handler and clears the
			// reference. The dialog is non-null here because a request is sent only right after
			// the dialog is shown.
			progressDialog.dismiss();
			progressDialog = null;
			
			// The session keeps the plain-text new password as typed, not its hash.
			SessionShip.setPassword(againPasswordEditText.getText().toString());
			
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
		oldPasswordEditText = (EditText) findViewById(R.id.pwd1);
		newPasswordEditText = (EditText) findViewById(R.id.pwd2);
		againPasswordEditText = (EditText) findViewById(R.id.pwd3);
		submitButton = (Button) findViewById(R.id.submit);
		
		oldPasswordEditText.addTextChangedListener(textChangedListener);
		newPasswordEditText.addTextChangedListener(textChangedListener);
		againPasswordEditText.addTextChangedListener(textChangedListener);
		
		submitButton.setOnClickListener(submitClickListener);
	}
}
