/*
 * Login screen that enables its button only when both fields are filled, sends the credentials
 * through LoginLogic.Login, and on success checks the driver's status and balance before opening
 * MainActivity. Remembered credentials are restored from SessionShip at start and saved or cleared
 * after a successful reply. On creation it also checks that GPS is on and sends the driver to the
 * location settings screen until it is. JPush is told of resume and pause, and gets the driver's
 * alias before MainActivity opens.
 */
package com.eltetro.android.siji.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eltetro.android.siji.MyActivityManager;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.business.LoginLogic;
import com.eltetro.android.siji.model.DriverInfoModel;

import java.util.Set;

public class LoginActivity extends Activity {

	private EditText idEditText = null;
	private EditText pwEditText = null;
	private Button loginButton = null;
	private CheckBox rememberCheckBox = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Either field changing re-evaluates both, so the button follows the pair.
	 */
	private TextWatcher textChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String id = idEditText.getText().toString();
			String pw = pwEditText.getText().toString();
			if (id.isEmpty() || pw.isEmpty()) {
				loginButton.setEnabled(false);
			} else {
				loginButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every listener path dismisses this dialog.
			progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录");
			LoginLogic.Login.request(idEditText.getText().toString(),
									 pwEditText.getText().toString(),
									 loginListener);
		}
	};

	private LoginLogic.Login.Listener loginListener = new LoginLogic.Login.Listener() {
		
		@Override
		public void onSuccess(DriverInfoModel driverInfoModel) {

			// Status "3" and "998" each stop here with a notice and keep the driver on this
			// screen; credentials are not saved for them.
			if(driverInfoModel.getStatus().equals("3")) {
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示");
				builder.setMessage("司机已停用");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}else if(driverInfoModel.getStatus().equals("998")){
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示");
				builder.setMessage("当前司机已在其他设备上登录");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}else {
				// Credentials are saved before the balance check, so they are remembered even when
				// the balance then blocks login.
				SessionShip.setRememberLogin(rememberCheckBox.isChecked());
				if (rememberCheckBox.isChecked()) {
					SessionShip.setUid(idEditText.getText().toString());
					SessionShip.setPassword(pwEditText.getText().toString());
				} else {
					SessionShip.setUid("");
					SessionShip.setPassword("");
				}
				try{
				// The three amounts arrive as strings; a missing or non-numeric value throws and
				// ends in the catch toast below.
				Double Balance = Double.valueOf(driverInfoModel.getBalance());   //得到余额
				Double AccountLimit = Double.valueOf(driverInfoModel.getAccountLimit());
				Double AccountDisable = Double.valueOf(driverInfoModel.getAccountDisable());
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示");
				// A threshold of 0 or less turns its check off. With balance 50 and disable 100
				// login is blocked; with balance 150, disable 100 and limit 200 the driver is
				// warned and continues only after confirming.
				if(0.0<AccountDisable&& AccountDisable>Balance ) {
					builder.setMessage("您的余额不足"+AccountDisable.toString()+"，无法登录。");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}else if(0.0<AccountLimit&&AccountLimit>Balance){
					builder.setMessage("您的余额已不足"+AccountLimit.toString()+"，为了不影响使用，请及时充值。");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Registers SessionShip.Id as the JPush alias before moving on; the
							// result callback is ignored.
							JPushInterface.setAlias(LoginActivity.this, SessionShip.Id, new TagAliasCallback() {

								@Override
								public void gotResult(int responseCode, String alias,
													  Set<String> tags) {
								}
							});
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// Finishing removes the login screen so Back from the main screen does
							// not return here.
							finish();
						}
					});
					builder.create().show();
				}
				else {
					JPushInterface.setAlias(LoginActivity.this, SessionShip.Id, new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {
						}
					});
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}
			}catch(Exception e){ Toast.makeText(LoginActivity.this, "登录失败，请重新再试", Toast.LENGTH_LONG).show(); }
				// Placed after the try so the dialog closes whether parsing succeeded or failed.
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void onFailure() {
			progressDialog.dismiss();
			// Only the password is cleared; the id stays for a retry.
			pwEditText.setText("");
			Toast.makeText(LoginActivity.this, "登录失败，请重新再试", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyActivityManager.getInstance().setLoginActivity(this);
		setReferenceViews();
		this.checkGpsOpen();
	}

	private void setReferenceViews() {
		this.idEditText = (EditText) findViewById(R.id.loginid);
		this.pwEditText	= (EditText) findViewById(R.id.password);
		this.loginButton = (Button) findViewById(R.id.login);
		this.rememberCheckBox = (CheckBox) findViewById(R.id.rememberpassword);

		// Watchers are added before setText so restored credentials enable the button at once.
		this.idEditText.addTextChangedListener(this.textChangedListener);
		this.idEditText.setText(SessionShip.getUid());
		this.pwEditText.addTextChangedListener(this.textChangedListener);
		this.pwEditText.setText(SessionShip.getPassword());
		this.loginButton.setOnClickListener(this.loginClickListener);
		this.rememberCheckBox.setChecked(SessionShip.getRememberLogin());
	}
	
	public void checkGpsOpen(){
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Only the GPS provider is checked; network location alone still triggers the prompt.
		boolean GPS_status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		String status = "";
		  if(!GPS_status){
			  status += "\nGPS未开启, 请打开GPS\n";
	         new AlertDialog.Builder(this) .setMessage(status) 
	                 .setPositiveButton("设置",
	                            new DialogInterface.OnClickListener(){  
	                                 public void onClick(DialogInterface dialog, int which){                    
	                                  Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);                                                    
	                                  // 339 is matched in onActivityResult to recheck when the
	                                  // driver returns from settings, so coming back with GPS
	                                  // still off shows this dialog again.
	                                  LoginActivity.this.startActivityForResult(i,339);
	                                 }
	                             }
	                ).show();
			}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(339 == requestCode)
			checkGpsOpen();
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the JPushInterface.onPause call in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
