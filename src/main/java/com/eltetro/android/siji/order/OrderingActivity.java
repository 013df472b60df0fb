/*
 * Runs a chauffeur order that is in progress, from its start, through any number of waiting and
 * driving segments, to its end. refreshOrderModel takes the order from SessionShip or fetches it
 * from the server, then binds the views. A zero-input price request follows, and its callback
 * restores the stored drive time, wait time and distance from SQLite and starts a one-second tick.
 * The tick updates whichever timer timingFlg selects. GPS fixes taken while driving add to the
 * stored distance, refresh the price and are uploaded to the server. The two buttons move
 * timingFlg between NONE, WAITING and DRIVING, record each switch in SQLite and call the server; a
 * successful end request opens OrderActuaryActivity.
 */
package com.eltetro.android.siji.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.eltetro.android.siji.CallService;
import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverLogic;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.OrderModel;
import com.eltetro.android.siji.sqlite.SQLiteDrivingDistanceHelper;
import com.eltetro.android.siji.sqlite.SQLiteDrivingTimeHelper;
import com.eltetro.android.siji.sqlite.TotalSeconds;

import java.util.Date;
import java.util.Locale;

public class OrderingActivity extends MyBaseActivity{

	
	/**
	 * Selects which timer the tick advances. NONE means the order has not started, and only in
	 * NONE does the back key close the screen.
	 */
	private  enum   TIMING_FLG {
		NONE,      		// 初始化
		WAITING,   		// 等待中
		DRIVING,   		// 代驾中
	};
	
	/**
	 * Counters for GPS steps in 5 m bands: each counts steps longer than its number and up to the
	 * next band, and dis50 counts every step over 50 m. They are only ever incremented.
	 */
	private int dis10 = 0;
    private int dis15 = 0;
    private int dis20 = 0;
    private int dis25 = 0;
    
    private int dis30 = 0;
    private int dis35 = 0;
    private int dis40 = 0;
    private int dis45 = 0;
    private int dis50 = 0;

	/**
	 * curLatLng is the newest fix seen while driving and becomes the end coordinate. preLatLng is
	 * the last accepted point; it is set to null while waiting, so the first fix after resuming is
	 * not measured from an old position.
	 */
	private LatLng  	curLatLng = null;
	private LatLng  	preLatLng = null;
	/**
	 * Total metres at the last GPS upload. It starts at 0 for each instance of this activity.
	 */
	private double      preDistance = 0;
	/**
	 * Start times of the open driving and waiting segments; a segment's length is now minus its
	 * start.
	 */
	private Date 		drivingStartDate = null;
	private Date 		waitStartDate = null;
	
	private Handler 	handler = new Handler();
	private TIMING_FLG 	timingFlg = TIMING_FLG.NONE;
	
	/**
	 * drivingSecs and waitingSecs sum the finished segments of this instance. The cur* fields hold
	 * the open segment's length as of the last tick and are folded into the sums when the state
	 * switches.
	 */
	private long 		drivingSecs = 0;
	private long 		waitingSecs = 0;
	private long 		curdrivingSecs = 0;
	private long 		curwaitingSecs = 0;
	

	private ImageView   orderinfoImageView = null;
	private Button      orderswitchButton = null;
	private Button      waitswitchButton = null;
	private TextView    drivingTimeTextView = null;
	private TextView    waitTimeTextView  = null;
	private TextView    distanceTextView  = null;
	private TextView    priceTextView  = null;
	private View        orderinfopageView = null;
	private Button      callcustomerButton  = null;
	private Button      callserviceButton  = null;
	private TextView    orderinfoNameTextView = null;
	private TextView    orderinfoPhoneTextView = null;
	private TextView    orderinfoMarkTextView = null;
	private TextView    orderinfoEndAddressTextView = null;
	
	private LocationClient locationClient = null;
	
	//加载当前订单信息
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on for the whole order, because timing and GPS run while the driver is
		// not touching the phone.
		final Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			     WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
		setContentView(R.layout.activity_ordering);
		
	    refreshOrderModel();
	}
	
	private ProgressDialog   progressDialog = null;
	private String           mOrderNum = null;
	//更新订单信息
	private void refreshOrderModel(){
		
		// Without an order in the session, it is fetched first, and getOrderListener then performs
		// the same setup as the else branch.
		if(null==SessionShip.getOrderModel()){
			progressDialog = ProgressDialog.show(this, null, "正在获取信息...");
			DriverOrderLogic.GetOrder.request(getOrderListener);
		} else {
			setBackButton();
			setRefrenceViews();
			mOrderNum = SessionShip.getOrderModel().getOrderNum();
			// The price request has zero wait and zero distance; its callback is only a trigger
			// for initOrderingInfo and setTimer, so restoring state waits for the charge rules to
			// answer.
			ChargeRuleClass.getInstance().AccountTotalPrice("0","0", onInitAccountedTotalListener);
		}
	}
	
	//初始化当前订单相关信息
	private void  setRefrenceViews(){
		
    	// Requires SessionShip to hold an order, because the detail fields below read from it.
    	orderswitchButton = (Button)findViewById(R.id.orderswitch);
    	orderswitchButton.setOnClickListener(orderswitchClickListener);
    	
    	waitswitchButton = (Button)findViewById(R.id.waitswitch);
    	waitswitchButton.setOnClickListener(waitswitchListener);
		
		orderinfoImageView = (ImageView)findViewById(R.id.orderinfo);
		orderinfoImageView.setOnClickListener(orderinfoClickListener);
		
		orderinfopageView = (View)findViewById(R.id.orderinfopage);
		orderinfopageView.setOnClickListener(orderinfopageClickListener);
		
    	callcustomerButton = (Button)findViewById(R.id.callcustomer);
    	callcustomerButton.setOnClickListener(callcustomerClickListener);
    	
    	callserviceButton = (Button)findViewById(R.id.callservice);
    	callserviceButton.setOnClickListener(callserviceClickListener);
		
		drivingTimeTextView = (TextView)findViewById(R.id.drivingtime);
		waitTimeTextView = (TextView)findViewById(R.id.waittime);
		distanceTextView = (TextView)findViewById(R.id.distance);
		priceTextView = (TextView)findViewById(R.id.price);
		orderinfoNameTextView = (TextView)findViewById(R.id.orderinfo_name);
		orderinfoPhoneTextView = (TextView)findViewById(R.id.orderinfo_phone);
		orderinfoMarkTextView = (TextView)findViewById(R.id.orderinfo_mark);
		orderinfoEndAddressTextView = (TextView)findViewById(R.id.orderinfo_endaddress);
		
		orderinfoNameTextView.setText(SessionShip.getOrderModel().getName());
		orderinfoPhoneTextView.setText(SessionShip.getOrderModel().getClientTel());
		orderinfoMarkTextView.setText(SessionShip.getOrderModel().getRemark());
		orderinfoEndAddressTextView.setText(SessionShip.getOrderModel().getEndAddrs());
	}
	
	/**
	 * Seconds stored in SQLite before this instance started; every tick adds them to the displayed
	 * totals.
	 */
	private Double initWaitSeconds = 0.0;
	private Double initDirveSeconds = 0.0;
	//初始化SQLITE中存储的代驾信息
	private void initOrderingInfo(){
		
		// Encodes the open segment: 2 if a drive segment is open, 1 if a wait segment is open. The
		// sum 0 means NONE, 1 means waiting, and 2 or 3 means driving. Example: reopening during a
		// drive with 600 s stored gives 2, and the timer shows 00-10-00.
		int orderingStatusFlag = 0;
		//代驾订单
		TotalSeconds totalSeconds = SQLiteDrivingTimeHelper.getTotalDriveTimeSeconds(mOrderNum);
		initDirveSeconds = totalSeconds.seconds;
		orderingStatusFlag += totalSeconds.ing ? 2 : 0;
		drivingTimeTextView.setText(toTimeString(initDirveSeconds.floatValue()));
		//等待订单
		totalSeconds = SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds(mOrderNum);
		initWaitSeconds = totalSeconds.seconds;
		orderingStatusFlag += totalSeconds.ing ? 1 : 0;
		waitTimeTextView.setText(toTimeString(initWaitSeconds.floatValue()));
		//初始化Button状态
		initOrderingButtonState(orderingStatusFlag);
		//初始化Distance值
		String distance = SQLiteDrivingDistanceHelper.getMaxDistance(mOrderNum).distance;
		// An empty or null stored distance shows "0.0". Otherwise Locale.US keeps a dot decimal,
		// so the text can be passed straight to AccountTotalPrice below.
		if (null == distance || distance.isEmpty()) {
			distanceTextView.setText("0.0");
		} else {
			distanceTextView.setText(String.format(Locale.US, "%.1f", Double.valueOf(distance)));
		}
		ChargeRuleClass.getInstance().AccountTotalPrice(
				String.valueOf(initWaitSeconds),
				distanceTextView.getText().toString(),
				onAccountedTotalListener);
	}
	
	
	/**
	 * Restores buttons and timing state from the flag computed in initOrderingInfo; a flag of 0
	 * leaves timingFlg at NONE and the buttons at their layout defaults.
	 */
	private void initOrderingButtonState( int orderButtonStatus) {
		
		// Once any time has been recorded, the back button is hidden so the order cannot be left.
		if(0 < initDirveSeconds + initWaitSeconds){
			backImageView.setVisibility(View.GONE);
		}
		
		String drivebuttonString = "代驾";
		String waitbuttonString = "等待";
		
		if(1 == orderButtonStatus){
			
			waitbuttonString = "等待中";
			
			if(0 < initDirveSeconds){
				drivebuttonString = "继续代驾";
			}
			
			drivingSecs += curdrivingSecs;
			// The new segment starts now; time that passed while the activity was closed is
			// covered by initWaitSeconds, not by this date.
			waitStartDate = DateTimeUtility.now();
			
			timingFlg = TIMING_FLG.WAITING;
			
			waitswitchButton.setBackgroundResource(R.drawable.bg_orange_button);
			waitswitchButton.setText(waitbuttonString);
			
    		orderswitchButton.setBackgroundResource(R.drawable.bg_grass_button);
    		orderswitchButton.setText(drivebuttonString);
			
		} else if (1 < orderButtonStatus){
			
			drivebuttonString = "结束代驾";
			
			if(0 < initWaitSeconds){
				waitbuttonString = "继续等待";
			}
			
			waitingSecs += curwaitingSecs;
			drivingStartDate = DateTimeUtility.now();
			
			timingFlg = TIMING_FLG.DRIVING;

			
    		orderswitchButton.setBackgroundResource(R.drawable.bg_red_button);
    		orderswitchButton.setText(drivebuttonString);
			
			waitswitchButton.setBackgroundResource(R.drawable.bg_grass_button);
			waitswitchButton.setText(waitbuttonString);
			
			// GPS is started here only when the restored state is driving; a restored waiting
			// state starts it later from the order button.
			startOrderDistance();
		}
	}
	
	/**
	 * Posts the first tick. The runnable reposts itself, so each call starts another one-second
	 * chain; onDestroy removes them.
	 */
	private void setTimer( ) {
		handler.postDelayed(runnable, 1000);
	}
	
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// In NONE nothing is updated, but the tick still reposts itself so it is already
			// running when a state is entered.
			if(TIMING_FLG.DRIVING == timingFlg){
				setDriveringInfo(drivingStartDate);
			} else if(TIMING_FLG.WAITING == timingFlg){
				setWaitingInfo(waitStartDate);
			}
			handler.postDelayed(this, 1000);
	}};
	
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean flag = true;
		
		// Acts on back-key down: it closes the detail page if that is open, and otherwise finishes
		// only in NONE. The method returns true, so the back key is consumed in every state.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP){
			if(orderinfopageView.getVisibility() == View.VISIBLE){
				orderinfopageView.setVisibility(View.GONE);
			} else if(TIMING_FLG.NONE == timingFlg) {
				finish();
			}
		} else { 
			flag = super.dispatchKeyEvent(event);
		}
		
		return flag;
	}


	/**
	 * Whole seconds of the open segment, plus finished segments, plus stored seconds, saved to the
	 * session as a string. Example: 120 stored, 30 finished and a 15 s segment gives 165, shown as
	 * "00-02-45".
	 */
	private String formatSeconds(Date startDate) {
		
		String timeString = "";
		Date nowDate= DateTimeUtility.now();
		long seconds = (nowDate.getTime() - startDate.getTime())/1000;
		
		if( TIMING_FLG.DRIVING == timingFlg ){
			curdrivingSecs = seconds;
			seconds += (drivingSecs + initDirveSeconds);
			SessionShip.setDriveSeconds(String.valueOf(seconds));
		} else if( TIMING_FLG.WAITING == timingFlg ){
			curwaitingSecs = seconds;
			seconds += (waitingSecs + initWaitSeconds);
			SessionShip.setWaitSeconds(String.valueOf(seconds));
			// While waiting, every tick also recomputes the price from the SQLite wait total and
			// the stored maximum distance.
			ChargeRuleClass.getInstance().AccountTotalPrice(
					String.valueOf(SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds(mOrderNum).seconds),
					String.valueOf(SQLiteDrivingDistanceHelper.getMaxDistance(mOrderNum).distance),
					onAccountedTotalListener);
        } else {
        	// A placeholder shown only if the method is called in NONE, which the tick never does.
        	return "-E-R-R-";
        } 

		timeString = toTimeString(seconds);
		return timeString;
	}


	/**
	 * Hours are not capped, and the fields are separated by dashes. Example: 3725 s gives
	 * 01-02-05.
	 */
	private String toTimeString(float seconds) {
		String timeString;
		int hour = (int)(seconds / 3600);
        int minutes = (int)((seconds % 3600) / 60);
        int second = (int)(seconds % 60);
        timeString = String.format(Locale.getDefault(), "%02d-%02d-%02d", hour, minutes, second);
        return timeString;
	}
	
	
	private void setDriveringInfo(Date startDate) {
		String timeString = formatSeconds(drivingStartDate);
		drivingTimeTextView.setText(timeString);
	}
	
	private void setWaitingInfo(Date startDate) {
		String timeString = formatSeconds(startDate);
		waitTimeTextView.setText(timeString);
	}
	
	/**
	 * Creates and starts the location client only once; later calls do nothing. It takes GPS-only
	 * fixes every second in bd09ll coordinates and is stopped in onDestroy.
	 */
	private void startOrderDistance(){
		if(null == locationClient){
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(locationListener);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000); // 设置时间间隔 1秒定位一次
			option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors); // 仅使用设备定位
			locationClient.setLocOption(option);
			locationClient.start();
		}
	}
	
	/**
	 * 获取移动的方向角 两点间距离越短，计算的方向会有偏差，但是通常变化不会太大
	 */
	private float getMoveDirection(LatLng startPoint, LatLng endPoint){
		
		double sx = startPoint.longitude;
		double sy = startPoint.latitude;
		double tx = endPoint.longitude;
		double ty = endPoint.latitude;
		
		// 二点确定一条直线
		double atan = Math.atan( (sx - tx) / (sy - ty) );
		Double angle = Math.toDegrees(atan);
		// 第一象限
		if (sx <= tx && sy >= ty) {
			angle += 180;
		}
		// 第二象限
		if( sx > tx && sy >= ty){
			angle -= 180;
		}
		return angle.floatValue();
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				
				Log.i("GPS_INFO_TYPE", String.valueOf(location.getLocType()));
			
				// This switch only logs the fix type; the filter on the next if decides whether
				// the fix is used.
				switch (location.getLocType()) {
				case BDLocation.TypeCacheLocation: {
					Log.i("GPS_INFO_TYPE", "BDLocation.TypeCacheLocation");
					break;
				}
				case BDLocation.TypeGpsLocation: {
					Log.i("GPS_INFO_TYPE", "BDLocation.TypeGpsLocation");
					break;
				}
				case BDLocation.TypeNetWorkLocation: {
					Log.i("GPS_INFO_TYPE", "BDLocation.TypeNetWorkLocation");
					break;
				}
				case BDLocation.TypeOffLineLocation: {
					Log.i("GPS_INFO_TYPE", "BDLocation.TypeOffLineLocation");
					break;
				}
				default:
					break;
				}
				
				// Only true GPS fixes count toward distance; cached, network and offline fixes are
				// ignored.
				if (BDLocation.TypeGpsLocation==location.getLocType()) {
					
					// 等待中不计千米数
					if( TIMING_FLG.WAITING == timingFlg ){
						preLatLng = null;
					} 
					//代驾中才计千米数
					else {
						
						LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						curLatLng = newLatLng;
						
						// The first fix after a start or a wait only seeds the reference point.
						if (null == preLatLng) {
							
							preLatLng = newLatLng;
							
						} else {
							
							// 单位:米
							double distance = DistanceUtil.getDistance(preLatLng, newLatLng);
							
							Log.i("GPS_INFO","GPS_INFOMATION:\n"
                	            + String.format("                 distance :%f  direction :%f  speed :%f\n", 
                	            		          distance,ExLocationClient.direction,location.getSpeed())
                	            + String.format("                 CoorType :%s  District  :%s  Floor :%s\n", 
                	            		   location.getCoorType(),location.getDistrict(),location.getFloor()));
							
							if(50.0 < distance){
								dis50++;
							} else if(45.0 < distance){
								dis45++;
							} else if(40.0 < distance){
								dis40++;
							} else if(35.0 < distance){
								dis35++;
							} else if(30.0 < distance){
								dis30++;
							} else if(25.0 < distance){
								dis25++;
							} else if(20.0 < distance){
								dis20++;
							} else if(15.0 < distance){
								dis15++;
							} else if(10.0 < distance){
								dis10++;
							}

							// 小于25米的移动不被采集
							if( distance < 25.0 ){
								return;
							}
							
							String orderNum = SessionShip.getOrderModel().getOrderNum();
							// 取移动角度
							float direction = getMoveDirection(preLatLng, newLatLng);
							preLatLng = newLatLng;
							
							// 单位: 米 (米)
							String distanceString = SQLiteDrivingDistanceHelper.getMaxDistance(orderNum).distance;
							double totalDistance = Double.valueOf(distanceString) * 1000;
							totalDistance += distance;
							
	    					distanceTextView.setText(String.format(Locale.getDefault(), "%.1f", totalDistance/1000));
	    					
	    					ChargeRuleClass.getInstance().AccountTotalPrice(
	    							String.valueOf(SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds(orderNum).seconds),
	    							String.valueOf(totalDistance/1000),
	    							onAccountedTotalListener);
	    					
	    					// 本地数据库保存订单坐标及公里数
							SQLiteDrivingDistanceHelper.insert(orderNum, newLatLng.latitude + "," + newLatLng.longitude, String.format(Locale.US,"%f",totalDistance/1000));
	    				
							// 服务器每隔60米进行一次数据上传
							if( (totalDistance - preDistance) > 60 ) {
								// 上传服务器的间隔60米，单位:米
		    					DriverOrderLogic.UploadOrderGPS.request(orderNum, newLatLng, direction, location.getSpeed());
								preDistance = totalDistance;
							}
						}
					}
				}
			}
		}

	};
	
	private    View.OnClickListener   orderswitchClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		
    		// 刷新等待时间的计数
    		DriverOrderLogic.UpdateOrderWaitingStatus.request(mOrderNum, "0");
    		
    		if (TIMING_FLG.DRIVING == timingFlg){
    			
    			AlertDialog.Builder builder= new AlertDialog.Builder(OrderingActivity.this);
                builder.setMessage("是否结束本次代驾？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
    	   	
			    	   	// The end address comes from ExLocationClient.poi, and an empty string is
			    	   	// used if it is null; without any driving fix the end point is 0,0.
			    	   	String endAddrString = ExLocationClient.poi;
						if(null == curLatLng){
							curLatLng = new LatLng(0.0, 0.0);
						}
						
						if (null == endAddrString) {
							endAddrString = "";
						}
						
						if (null != SessionShip.getOrderModel()) {
							SessionShip.getOrderModel().setEndAddrs(endAddrString);
							SessionShip.getOrderModel()
									  .setEndLonLat(String.valueOf(curLatLng.longitude)+","+String.valueOf(curLatLng.latitude));
						}
						
				 		progressDialog = ProgressDialog.show(OrderingActivity.this, null, "正在发送请求...");
				 		
				 		DriverOrderLogic.EndOrder.request(SessionShip.getOrderModel().getOrderNum(), 
		    	                   	                  endAddrString, curLatLng.latitude, curLatLng.longitude, 
		    	                   	                  endOrderListener);
		    	   	    // 本地数据库保存订单状态
						SQLiteDrivingTimeHelper.insertOrderingDriveTable(mOrderNum, DateTimeUtility.now());
					}});
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
                builder.create().show();
    		} else if(TIMING_FLG.WAITING == timingFlg){
    			
    			// Waiting to driving: folds the open wait segment into waitingSecs before the
    			// driving start is set.
    			waitingSecs += curwaitingSecs;
    			
    			// 先等待后代驾：订单还未开始时，通知服务器开始代驾
    			if (null == drivingStartDate && 0 == initDirveSeconds) {
    				progressDialog = ProgressDialog.show(OrderingActivity.this, null, "正在发送请求...");
    				DriverOrderLogic.StartOrder.request(mOrderNum, startOrderListener);
    			}
    			
    			drivingStartDate = DateTimeUtility.now();
    			
    			timingFlg = TIMING_FLG.DRIVING;
    			
	    		orderswitchButton.setBackgroundResource(R.drawable.bg_red_button);
	    		orderswitchButton.setText("结束代驾");
	    		
	    		waitswitchButton.setBackgroundResource(R.drawable.bg_grass_button);
	    		waitswitchButton.setText("继续等待");
	    		
	    		// 计算本次订单点间公里数
				startOrderDistance();
				// 本地数据库保存订单状态
				SQLiteDrivingTimeHelper.insertOrderingWaitTable(mOrderNum, DateTimeUtility.now());
				// 本地数据库保存订单状态
				SQLiteDrivingTimeHelper.insertOrderingDriveTable(mOrderNum, DateTimeUtility.now());
				
    		} else {
    			
		 		// From NONE the state changes only in startOrderListener, after the server accepts
		 		// the start.
		 		progressDialog = ProgressDialog.show(OrderingActivity.this, null, "正在发送请求...");
		 		
		 		DriverOrderLogic.StartOrder.request(SessionShip.getOrderModel().getOrderNum(), startOrderListener);
		 		// 本地数据库保存订单状态
				SQLiteDrivingTimeHelper.insertOrderingDriveTable(mOrderNum, DateTimeUtility.now());
    		}

		 }
	};
	
	
	private   View.OnClickListener   waitswitchListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		
    		if (TIMING_FLG.DRIVING == timingFlg){
    			
    			// Driving to waiting: folds the open drive segment into drivingSecs.
    			drivingSecs += curdrivingSecs;
    			
    			waitStartDate = DateTimeUtility.now();
    			
    			timingFlg = TIMING_FLG.WAITING;
    			
	    		waitswitchButton.setBackgroundResource(R.drawable.bg_orange_button);
	    		waitswitchButton.setText("等待中");
	    		
	    		orderswitchButton.setBackgroundResource(R.drawable.bg_grass_button);
	    		orderswitchButton.setText("继续代驾");
	    		
	    		// 本地数据库保存订单状态
				SQLiteDrivingTimeHelper.insertOrderingWaitTable(mOrderNum, DateTimeUtility.now());
				// 本地数据库保存订单状态
				SQLiteDrivingTimeHelper.insertOrderingDriveTable(mOrderNum, DateTimeUtility.now());
				
     		} else if(TIMING_FLG.WAITING == timingFlg) {
    			
     			// 继续等待时无效的操作
    			return;
    		} else {

    			// Starting with a wait sends no start request; the later order-button tap sends
    			// StartOrder.
    			waitStartDate = DateTimeUtility.now();

    			timingFlg = TIMING_FLG.WAITING;
    			
        		waitswitchButton.setBackgroundResource(R.drawable.bg_orange_button);
        		waitswitchButton.setText("等待中");
        		
        		backImageView.setVisibility(View.GONE);
        		
        		// 本地数据库保存订单状态
        		SQLiteDrivingTimeHelper.insertOrderingWaitTable(mOrderNum, DateTimeUtility.now());
     		}
    		
    		// After either transition it fetches template "S", fills in the driver's name and
    		// phone, and texts the customer's number with a +86 prefix. The waiting status "1" is
    		// requested right after, without waiting for the SMS.
    		DriverLogic.GetSMSContent.request("S", new DriverLogic.GetSMSContent.Listener() {
        		
        		public void onSuccess(String smsContent) {
        			
        			smsContent = smsContent.replace("${drivername}", SessionShip.getDriverInfoModel().getName());
        			smsContent = smsContent.replace("${drivertel}", SessionShip.getDriverInfoModel().getTel());
        			
        			SmsManager smsManager = SmsManager.getDefault();  
        			smsManager.sendTextMessage("+86" + SessionShip.getOrderModel().getClientTel(), null, smsContent, null, null);  
        		    
        		}});
    		
    		DriverOrderLogic.UpdateOrderWaitingStatus.request(mOrderNum, "1");
		 }
	};
	
	//显示当前订单详细信息
	private   View.OnClickListener   orderinfoClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		orderinfopageView.setVisibility(View.VISIBLE);
		 }
	};

	//拨打当前订单用户的电话
	private   View.OnClickListener   callcustomerClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		// Dials the number shown on the detail page, which setRefrenceViews filled from the
    		// order.
    		CallService.Call(OrderingActivity.this, orderinfoPhoneTextView.getText().toString());
		 }
	};
	
	//拨打呼叫中心的电话
	private   View.OnClickListener   callserviceClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		CallService.Call(OrderingActivity.this, "8001");
		 }
	};

	//关闭订单详细信息的view
	private   View.OnClickListener   orderinfopageClickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		orderinfopageView.setVisibility(View.GONE);
		 }
	};

	//当前订单为null时，从服务器获取当前订单信息
	private DriverOrderLogic.GetOrder.Listener getOrderListener = new DriverOrderLogic.GetOrder.Listener() {
		
		public void onSuccess(final OrderModel orderModel) {
			progressDialog.dismiss();
			// With a null order, only the dialog is dismissed; no views are bound and no timer
			// starts.
			if (orderModel != null) {
				
				SessionShip.setOrderModel(orderModel);

				setBackButton();
				
				setRefrenceViews();
				
				mOrderNum = SessionShip.getOrderModel().getOrderNum();
				
				ChargeRuleClass.getInstance().AccountTotalPrice("0", "0", onInitAccountedTotalListener);
			}
		}

		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, getString(R.string.sso_error),
					Toast.LENGTH_SHORT).show();
		}

		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, "请求失败，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	};

    //初始化当前订单代驾信息及计费信息并加载计时线程
	private ChargeRuleClass.OnAccountedTotalListener onInitAccountedTotalListener = new ChargeRuleClass.OnAccountedTotalListener() {
		// The price values are ignored; this callback only sequences the restore after the charge
		// rules answer.
		public void onAccoutned(String waitMins, String distance, Double waitSum, Double driveSum) {

			initOrderingInfo();
			setTimer();
		}
	};
	
	private ChargeRuleClass.OnAccountedTotalListener onAccountedTotalListener = new ChargeRuleClass.OnAccountedTotalListener() {
		public void onAccoutned(String waitMins, String distance, Double waitSum, Double driveSum) {

			// The sum is truncated to int for display. Example: 12.8 + 45.5 gives "58".
			priceTextView.setText(String.valueOf(Double.valueOf(waitSum + driveSum).intValue()));
		}
	};

	// 提示音放完即释放播放器
	private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

    //开始代驾：初始化代驾中时间，并开始定位
	private DriverOrderLogic.StartOrder.Listener startOrderListener = new DriverOrderLogic.StartOrder.Listener() {
		public void onSuccess() {
			progressDialog.dismiss();

			// Sets the start back by the drive seconds held in the session, which must be a
			// numeric string for Long.valueOf. Example: "90" puts the start 90 s in the past.
			drivingStartDate = new Date(DateTimeUtility.now().getTime() - Long.valueOf(SessionShip.getDriveSeconds())*1000);
			timingFlg = TIMING_FLG.DRIVING;

    		orderswitchButton.setBackgroundResource(R.drawable.bg_red_button);
    		orderswitchButton.setText("结束代驾");
    		
    		backImageView.setVisibility(View.GONE);
    		
    		// The player is created on the main activity's context and released by
    		// releaseOnCompletion when it finishes.
    		MediaPlayer player = MediaPlayer.create(UILApplication.getMainActivity(), R.raw.djksmusic);
			player.setOnCompletionListener(releaseOnCompletion);
            player.start();
    		
    		startOrderDistance();
		}

		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, getString(R.string.sso_error),
					Toast.LENGTH_SHORT).show();
		}

		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, "请求失败，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	};

    //保存代驾时间及里程，转而进入账单页面
	private DriverOrderLogic.EndOrder.Listener endOrderListener = new DriverOrderLogic.EndOrder.Listener() {
		public void onSuccess() {
			progressDialog.dismiss();

			MediaPlayer player = MediaPlayer.create(UILApplication.getMainActivity(), R.raw.djjsmusic);
			player.setOnCompletionListener(releaseOnCompletion);
            player.start();
            
            // The bill screen reads the final wait, drive and distance totals from the session,
            // all taken from SQLite; then this activity finishes.
            String orderNum = SessionShip.getOrderModel().getOrderNum();
			SessionShip.setWaitSeconds(String.valueOf(SQLiteDrivingTimeHelper.getTotalWaitTimeSeconds(orderNum).seconds));
			SessionShip.setDriveSeconds(String.valueOf(SQLiteDrivingTimeHelper.getTotalDriveTimeSeconds(orderNum).seconds));
			
			SessionShip.setOrderDistance(SQLiteDrivingDistanceHelper.getMaxDistance(orderNum).distance);
			
			startActivity(new Intent(OrderingActivity.this, OrderActuaryActivity.class));
			OrderingActivity.this.finish();
		}

		public void onSSOFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, getString(R.string.sso_error),
					Toast.LENGTH_SHORT).show();
		}

		public void onFailure() {
			progressDialog.dismiss();
			Toast.makeText(OrderingActivity.this, "请求失败，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onDestroy() {
		// Stops the tick chain and GPS updates so neither keeps running after the screen is gone.
		super.onDestroy();

		// 移除计时线程
		handler.removeCallbacks(runnable);
		
		if(null != locationClient){
			locationClient.stop();
		}
		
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
