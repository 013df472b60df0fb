/*
 * Runs the driver's main screen: four tabs chosen by a radio group, each tab shown by swapping a
 * fresh fragment into the content area and adjusting the header's refresh and map/list buttons.
 * Creation marks the session as logged in and registers the activity with the application and
 * activity manager. It then starts an asynchronous version check and the location client. It also
 * resumes any order the session's driver info says is running, by fetching that order and opening
 * the ordering or billing screen. Other components can call the public methods to switch tabs, set
 * badge icons, prompt on an answered call or report an order settled by the platform.
 */
package com.eltetro.android.siji.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.android.siji.MyActivityManager;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.broadcastreceiver.NetworkStatusReceiver;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.business.LoginLogic;
import com.eltetro.android.siji.business.VersionLogic;
import com.eltetro.android.siji.constants.IntentExtra;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.DriverInfoModel;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.model.VersionModel;
import com.eltetro.android.siji.order.OrderActuaryActivity;
import com.eltetro.android.siji.order.OrderingActivity;

public class MainActivity extends Activity {
	/**
	 * Kept in a field so the update dialog's button handlers can still read the download URL after
	 * onSuccess has returned.
	 */
	private VersionModel mVersionModel = null;
	
	private FragmentManager fragmentManager = null;
	/**
	 * The fragment most recently placed in R.id.content by the tab listener; callbacks test its
	 * exact class before calling tab-specific methods, so a mismatched tab is simply left alone.
	 */
	private Fragment curFragment = null;
	private TextView titleTextView = null;
	private RadioGroup radioGroup = null;
	private Button refreshButton = null;
	private ImageView maplistImageView = null;
	private ImageView untreatOrderImageView = null;
	private ImageView untreatMoreImageView = null;

	private ProgressDialog progressDialog = null;
	/**
	 * Used when driver info reports an order in progress: stores the fetched order in the session,
	 * then opens OrderingActivity; a null order opens nothing.
	 */
	private DriverOrderLogic.GetOrder.Listener getOrderForOrderingListener = new DriverOrderLogic.GetOrder.Listener() {
		@Override
		public void onSuccess(OrderModel orderModel) {
			if (orderModel != null) {
				SessionShip.setOrderModel(orderModel);
				startActivity(new Intent(MainActivity.this, OrderingActivity.class));
			}
		}

		@Override
		public void onSSOFailure() {
			Toast.makeText(MainActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			Toast.makeText(MainActivity.this,"请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Same flow as the ordering listener, but for an order being billed, so it opens
	 * OrderActuaryActivity instead.
	 */
	private DriverOrderLogic.GetOrder.Listener getOrderForActuaryListener = new DriverOrderLogic.GetOrder.Listener() {
		@Override
		public void onSuccess(OrderModel orderModel) {
			if (orderModel != null) {
				SessionShip.setOrderModel(orderModel);
				startActivity(new Intent(MainActivity.this, OrderActuaryActivity.class));
			}
		}

		@Override
		public void onSSOFailure() {
			Toast.makeText(MainActivity.this, getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			Toast.makeText(MainActivity.this,"请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * The modal progress dialog and the spinning refresh button stay up until getDriverListener
	 * stops them.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog = ProgressDialog.show(MainActivity.this, null, "更新中...");
		    Animation operatingAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tip);
		    LinearInterpolator lin = new LinearInterpolator();
		    operatingAnim.setInterpolator(lin);
		    refreshButton.startAnimation(operatingAnim);
			DriverLogic.GetDriver.request(getDriverListener);
		}
	};
	/**
	 * On a non-null result it stores the driver info and asks the status or order tab, whichever
	 * is showing, to redraw from the session.
	 */
	private DriverLogic.GetDriver.Listener getDriverListener = new DriverLogic.GetDriver.Listener() {
		public void onSuccess(DriverInfoModel driverInfoModel) {
			if (driverInfoModel != null) {
				SessionShip.setDriverInfoModel(driverInfoModel);
				if (curFragment.getClass().equals(TabStatusFragment.class)) {
					((TabStatusFragment) curFragment).setDisplayContent();
				}
				if (curFragment.getClass().equals(TabOrderFragment.class)) {
					((TabOrderFragment) curFragment).initOrdering();
				}
				progressDialog.dismiss();
				refreshButton.clearAnimation();
			}
		}

		@Override
		public void onSSOFailure() {
			progressDialog.dismiss();
			refreshButton.clearAnimation();
			Toast.makeText(UILApplication.getAppContext(),
					getString(R.string.sso_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure() {
			progressDialog.dismiss();
			refreshButton.clearAnimation();
		}
	};
	/**
	 * The map/list switch only acts on the map tab; that fragment receives the icon view so it can
	 * update it.
	 */
	private View.OnClickListener maplistClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (curFragment.getClass().equals(TabMapFragment.class)) {
				((TabMapFragment) curFragment).changeView(maplistImageView);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SessionShip.setLogin(true);

		// Registering here lets code that holds these registries reach this activity's public
		// methods.
		UILApplication.setMainActivity(this);
		MyActivityManager.getInstance().setMainActivity(this);

		// The request is asynchronous, so screen setup continues and any update dialog appears
		// later on top of the tabs.
		checkNewVersion();
		// Views must be looked up first, because checking the initial tab in setTabRadioGroup runs
		// the listener, which uses the title, refresh and map/list views.
		setReferenceViews();
		setTabRadioGroup();

		// Reporting period comes from the session; the client is stopped again in onDestroy.
		ExLocationClient.init(this, SessionShip.getPeriod());
		ExLocationClient.start();
		
		initUntreads();
	}

	private void setReferenceViews() {
		untreatOrderImageView = (ImageView)findViewById(R.id.untreat_order);
		untreatMoreImageView = (ImageView)findViewById(R.id.untreat_more);
		refreshButton = (Button) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(refreshClickListener);
		maplistImageView = (ImageView) findViewById(R.id.map_list_switch);
		maplistImageView.setOnClickListener(maplistClickListener);
		titleTextView = (TextView) findViewById(R.id.title);
	}

	private void setTabRadioGroup() {
		fragmentManager = getFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		// Clearing first means the following check() always counts as a change, so the listener
		// builds the first fragment.
		radioGroup.clearCheck();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck() also reaches this listener with checkedId -1, for which both
				// helpers return null; the catch keeps any exception from this swap from leaving
				// the listener.
				try {
					titleTextView.setText(getTabTitle(checkedId));
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// A new fragment instance is built on every switch, and getTabFragment also
					// sets the header buttons for the chosen tab.
					curFragment = getTabFragment(checkedId);
					transaction.replace(R.id.content, curFragment);
					// Allowing state loss lets a tab switch requested from outside still commit
					// after the activity's state has been saved.
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
				}
			}
		});

		// AnswerIdle sets this extra; when present, the screen opens on the order tab and asks
		// whether to create an order for that phone number.
		String phone = getIntent().getStringExtra("AnswerCallShowTabOrder");
		if (phone != null) {
			radioGroup.check(R.id.tab_order);
			processAnswerCall(phone);
		} else {
			radioGroup.check(R.id.tab_status);
		}
	}

	/**
	 * Maps a tab id to its title string; any other id, including -1 from clearCheck, gives null.
	 */
	private String getTabTitle(int id) {
		String title = null;
		switch (id) {
		case R.id.tab_status:
			title = getString(R.string.tab_status_title);
			break;
		case R.id.tab_order:
			title = getString(R.string.tab_order_title);
			break;
		case R.id.tab_map:
			title = getString(R.string.tab_map_title);
			break;
		case R.id.tab_more:
			title = getString(R.string.tab_more_title);
			break;
		default:
			break;
		}
		return title;
	}
	
	/**
	 * Each tab decides which header control is visible: refresh on status and order, the map/list
	 * switch only on map; an unknown id returns null and leaves both controls unchanged.
	 */
	private Fragment getTabFragment(int id) {
		Fragment fragment = null;
		switch (id) {
		case R.id.tab_status:
			refreshButton.setVisibility(View.VISIBLE);
			maplistImageView.setVisibility(View.GONE);
			fragment = new TabStatusFragment();
			break;
		case R.id.tab_order:
			refreshButton.setVisibility(View.VISIBLE);
			maplistImageView.setVisibility(View.GONE);
			// Opening the order tab clears its pending badge.
			setOrderUntreat(false);
			fragment = new TabOrderFragment();
			break;
		case R.id.tab_map:
			refreshButton.setVisibility(View.GONE);
			maplistImageView.setVisibility(View.VISIBLE);
			maplistImageView.setImageResource(R.drawable.white_list);
			fragment = new TabMapFragment();
			break;
		case R.id.tab_more:
			refreshButton.setVisibility(View.GONE);			
			maplistImageView.setVisibility(View.GONE);
			fragment = new TabMoreFragment();
			break;
		default:
			break;
		}
		return fragment;
	}
	
	/**
	 * Reads the session's driver info; isOrdering null, empty or "0" means no current order, so
	 * the order badge and session order are cleared. "3" and "4" fetch the order and open the
	 * ordering or billing screen; other values change nothing. A hasNotices value other than null,
	 * empty or "0" shows the More badge. Without driver info nothing happens.
	 */
	private void initUntreads(){
		if (null!=SessionShip.getDriverInfoModel()) {
			String isOrdering = SessionShip.getDriverInfoModel().getIsOrdering();
			String hasNotices = SessionShip.getDriverInfoModel().getHasNotices();
			if (isOrdering == null || isOrdering.isEmpty()||isOrdering.equals("0")) {
				untreatOrderImageView.setImageDrawable(null);
				SessionShip.clearOrder();
			} else {
				if (isOrdering.equals("3")) { //3-订单进行中
					DriverOrderLogic.GetOrder.request(getOrderForOrderingListener);
				} else if (isOrdering.equals("4")) { //4-订单计费中
					DriverOrderLogic.GetOrder.request(getOrderForActuaryListener);
				}
			}
			
			if (hasNotices == null || hasNotices.isEmpty()||hasNotices.equals("0")) {
				untreatMoreImageView.setImageDrawable(null);
			} else {
				untreatMoreImageView.setImageResource(R.drawable.tab_untreat);
			}
		}
	}
	
	/**
	 * Clearing first makes check(id) fire the listener even when id is already selected, so the
	 * tab's fragment is rebuilt.
	 */
	public void setRadioTab(int id){
		radioGroup.clearCheck();
		radioGroup.check(id);
	}
	
	public void setOrderUntreat(boolean isUntreat){
		if (isUntreat){
			untreatOrderImageView.setImageResource(R.drawable.tab_untreat);
		}else{
			untreatOrderImageView.setImageDrawable(null);
		}
	}
	
	public void setMoreUntreat(){
		untreatMoreImageView.setImageResource(R.drawable.tab_untreat);
	}
	
	 /**
	  * Every back key event that is not ACTION_UP is consumed and opens the logout prompt, so back
	  * never closes the screen directly; all other events go to the default dispatch.
	  */
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
		 boolean handled = true;
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()!= KeyEvent.ACTION_UP){
			 logout();
		 }else{
			 handled = super.dispatchKeyEvent(event);			 
		 }
	     return handled;
	 }
	 
	/**
	 * Confirming sends the logout request, stops the network status receiver and finishes;
	 * cancelling just closes the dialog.
	 */
	public void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定注销？");
		builder.setTitle("注销");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoginLogic.Logout.request();
				NetworkStatusReceiver.Stop();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Compares the installed versionName with the server's version; any difference, not only an
	 * older one, shows the dialog. A Necessary value other than "0" gives only a confirm button,
	 * which opens the URL and finishes this activity; with "0" the driver can open the URL and
	 * stay, or cancel. If package info can't be read, no dialog is shown.
	 */
	private void checkNewVersion(){
		VersionLogic.GetVersion.request(new VersionLogic.GetVersion.Listener() {
			
			@Override
			public void onSuccess(VersionModel versionModel) {
				mVersionModel=versionModel;
				PackageManager packageManager = getPackageManager();
				String locVersion = null;
				try {
					PackageInfo pi=  packageManager.getPackageInfo("com.eltetro.android.siji", 0);
					locVersion = pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return;
				}
				
				if (!locVersion.equals(versionModel.getVersion())){
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage(versionModel.getMessage());
					builder.setTitle("提示");
					if (!versionModel.getNecessary().equals("0")){
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();   
								intent.setAction(Intent.ACTION_VIEW);    
								Uri content_url = Uri.parse(mVersionModel.getUrl());   
								intent.setData(content_url);  
								MainActivity.this.startActivity(intent);
								finish();
							}
						});					
						
					} else {
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();   
								intent.setAction(Intent.ACTION_VIEW);    
								Uri content_url = Uri.parse(mVersionModel.getUrl());   
								intent.setData(content_url);  
								MainActivity.this.startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					}
					builder.create().show();					
				}
			}
			
			@Override
			public void onFailure() {
				//do nothing
			}
		});
	}
	
	public void AnswerIdle(String phone){
		// Ignored while an order is running; otherwise the launching intent is reused with
		// CLEAR_TOP and the phone extra, so setTabRadioGroup opens the order tab, and a prompt is
		// shown here too.
		if (!SessionShip.isOrdering()) {
			Intent intent = getIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("AnswerCallShowTabOrder", phone);
			startActivity(intent);
			processAnswerCall(phone);
		}
	}
	
	/**
	 * Clears the session order and, if the order tab exists, resets it, then tells the driver
	 * which order number the platform settled.
	 */
	public void PlatformCheckoutOrder(String orderNum){
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		SessionShip.clearOrder();
		TabOrderFragment tabOrderFragment = TabOrderFragment.getInstance();
		if (null != tabOrderFragment) {
			tabOrderFragment.resetOrderTab();
		}
		Toast.makeText(MainActivity.this, "订单 " + orderNum+" 已由后台结算", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Confirm only closes the prompt; cancel opens AnswerCallCancelActivity and passes it the
	 * phone number.
	 */
	private void processAnswerCall(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage("是否为 " + phone + " 创建一条订单？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.startActivity(new Intent(MainActivity.this, AnswerCallCancelActivity.class).putExtra(IntentExtra.EXTRAKEY_CANCELANSWERTEL, phone));
			}
		});
		builder.create().show();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Stops the location client started in onCreate.
		ExLocationClient.stop();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
