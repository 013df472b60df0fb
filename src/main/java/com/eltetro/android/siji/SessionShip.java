/*
 * Process-wide session state, split between two stores. The driver info, current order, sent-order
 * list and login flag live only in static memory. Settings, credentials and running order figures
 * are kept in private SharedPreferences. init(Context) must run before any preference method,
 * because each of them reads the stored context. setOrderModel keeps isOrdering in step with the
 * order and, when the order is cleared, resets the stored trip figures.
 */
package com.eltetro.android.siji;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltetro.android.siji.constants.SharedPreferencesKey;
import com.eltetro.android.siji.model.DriverInfoModel;
import com.eltetro.android.siji.model.OrderListModel;
import com.eltetro.android.siji.model.OrderModel;

import java.util.ArrayList;
import java.util.Date;

public class SessionShip {
	public static String Id = null;//驾驶员id
	
	public static String Signtick = null;//口令牌
	
	/**
	 * Null until init is called; any preference getter or setter used before then throws
	 * NullPointerException.
	 */
	private static Context context = null;
	
	/**
	 * Changed by setOrdering and by setOrderModel, which sets it to whether the order is non-null.
	 */
	private static boolean isOrdering = false;
	
	// 程序初始化时调用
	public static void init(Context context){
		SessionShip.context = context;
	}
	
	// 设置全局配置信息的变量
	private static DriverInfoModel driverInfoModel = null;

	private static OrderModel orderModel = null;
	
	private static ArrayList<OrderListModel> sendedOrderList = new ArrayList<OrderListModel>();
	
	public static DriverInfoModel getDriverInfoModel() {
		return driverInfoModel;
	}

	public static void setDriverInfoModel(DriverInfoModel driverInfoModel) {
		SessionShip.driverInfoModel = driverInfoModel;
	}

	public static boolean isOrdering() {
		return isOrdering;
	}

	public static void setOrdering(boolean isOrdering) {
		SessionShip.isOrdering = isOrdering;
	}

	/**
	 * Returns milliseconds parsed from a stored string, with "10000" as the default. A non-numeric
	 * stored value makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getPeriod(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String period = sharedPreferences.getString(SharedPreferencesKey.SETTING_PERIOD, "10000");
		return Integer.valueOf(period);
	}
	
	/**
	 * Takes seconds but stores milliseconds: setPeriod(15) stores "15000", and getPeriod then
	 * returns 15000. Inputs above 2147483 overflow int when multiplied.
	 */
	public static void setPeriod(int period){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit() writes synchronously and returns a success flag, which is ignored here; the
		// same holds for every setter below.
		editor.putString(SharedPreferencesKey.SETTING_PERIOD, String.valueOf(period*1000));
		editor.commit();
	}
	
	public static boolean getSettingNetwork(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String isChecked = 
			sharedPreferences.getString(SharedPreferencesKey.SETTING_NETWORK, "1");
		// Any stored value other than "0", including the default "1", counts as enabled.
		return !isChecked.equals("0");
	}
	
	public static void setSettingNetwork(boolean checkStatus) {
		String isChecked = "";
		if (checkStatus) 
			isChecked = "1";
		else 
			isChecked = "0";
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
					SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.SETTING_NETWORK,isChecked);
		editor.commit();
	}
	
	public static String getUid(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Returns an empty string when no uid has been saved.
		String uid = sharedPreferences.getString(SharedPreferencesKey.LOGIN_UID,"");
		return uid;
	}
	
	public static void setUid(String uid){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.LOGIN_UID, uid);
		editor.commit();
	}
		
	public static String getPassword(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String password = sharedPreferences.getString(SharedPreferencesKey.LOGIN_PASSWORD,"");
		return  password;
	}
	
	public static void setPassword(String password){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.LOGIN_PASSWORD, password);
		editor.commit();
	}
	
	//等待时间
	public static String getWaitSeconds(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// The wait, drive and distance getters default to "0", while the price getter defaults to
		// "".
		String waitSeconds = sharedPreferences.getString(SharedPreferencesKey.ORDERING_WAITSECONDS,"0");
		return  waitSeconds;
	}
	
	//设置等待时间
	public static void setWaitSeconds(String seconds) {
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.ORDERING_WAITSECONDS, seconds);
		editor.commit();
	}
		
	//行驶时间
	public static String getDriveSeconds(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String driveSeconds = sharedPreferences.getString(SharedPreferencesKey.ORDERING_DRIVESECONDS,"0");
		return  driveSeconds;
	}
	
	//设置行驶时间
	public static void setDriveSeconds(String seconds) {
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.ORDERING_DRIVESECONDS, seconds);
		editor.commit();
	}
	
	//行车距离
	public static String getOrderDistance(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String distance = sharedPreferences.getString(SharedPreferencesKey.ORDERING_DISTANCE,"0");
		return  distance;
	}
	
	//设置行车距离
	public static void setOrderDistance(String distance) {
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.ORDERING_DISTANCE, distance);
		editor.commit();
	}
	
	//订单费用
	public static String getOrderPrice(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String price = sharedPreferences.getString(SharedPreferencesKey.ORDERING_PRICE,"");
		return  price;
	}
	
	//设置订单费用
	public static void setOrderPrice(String price) {
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(SharedPreferencesKey.ORDERING_PRICE, price);
		editor.commit();
	}
	
	//是否记住密码
	public static boolean getRememberLogin(){
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences = 
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Stored with putBoolean, unlike the other keys, which hold strings; it defaults to false.
		boolean ischecked = sharedPreferences.getBoolean(SharedPreferencesKey.LOGIN_REMEMBER,false);
		return  ischecked;
	}
	
	public static void setRememberLogin(boolean ischecked) {
		//获取SharedPreferences对象
		SharedPreferences sharedPreferences =
			context.getSharedPreferences(
				SharedPreferencesKey.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SharedPreferencesKey.LOGIN_REMEMBER, ischecked);
		editor.commit();
	}

	/**
	 * Returns the live list rather than a copy, so callers' changes alter the shared session
	 * state.
	 */
	public static ArrayList<OrderListModel> getSendedOrderList() {
		return sendedOrderList;
	}
	
	public static void addSendedOrderList(
			String order_num,String address,Date timer) {
		OrderListModel orderModel = new OrderListModel();
		orderModel.setAddress(address);
		orderModel.setOrderNum(order_num);
		orderModel.setTimer(timer);
		// Inserting at index 0 keeps the list newest-first. Duplicate order numbers are not
		// checked, so the same number can appear more than once.
		SessionShip.sendedOrderList.add(0, orderModel);
	}

	/**
	 * Linear search for the first entry whose order number equals order_num. At most one entry is
	 * removed per call, and nothing is removed when there is no match.
	 */
	public static void removeSendedOrderList(String order_num){
		OrderListModel orderModel = null;
		int length = sendedOrderList.size();
		for(int counter = 0;counter<length;counter ++){
			orderModel = sendedOrderList.get(counter);
			if(orderModel.getOrderNum().equals(order_num)){
				break;
			}
			// Reset on every non-matching step, so after a full pass without a match it is null
			// and the removal below is skipped.
			orderModel = null;
		}
		if(orderModel != null){
			sendedOrderList.remove(orderModel);
		}
	}

	public static OrderModel getOrderModel() {
		return orderModel;
	}

	/**
	 * A non-null order sets isOrdering to true and leaves the stored figures alone. A null order
	 * sets it to false and resets drive seconds, distance and wait seconds to "0" and the price to
	 * "".
	 */
	public static void setOrderModel(OrderModel orderModel) {
		SessionShip.orderModel = orderModel;
		isOrdering = orderModel!=null;
		if(orderModel == null){
			setDriveSeconds("0");
			setOrderDistance("0");
			setWaitSeconds("0");
			setOrderPrice("");
		}
	}
	
	//清除订单
	public static void clearOrder(){
		setOrderModel(null);
	}
	//判断是否已经登录
	public static boolean isLogin() {
		// Kept only in memory, so it reads false again after the process restarts.
		return isLogin;
	}
	
	//设置登录状态
	public static void setLogin(boolean isLogin) {
		SessionShip.isLogin = isLogin;
	}
	
	//是否已经登录
	private static boolean isLogin = false;
}
