/*
 * Carries one order shown in a list: its number, address, a timer date and a countdown of
 * remaining seconds.
 */
package com.eltetro.android.siji.model;

import java.util.Date;

public class OrderListModel {
	
	private String OrderNum = "";
	private String Address = "";					// 代驾地址
	/**
	 * Starts null. The seconds field is kept separately, and nothing in this class derives it from
	 * Timer.
	 */
	private Date Timer = null;
	private int seconds = 0;				// 倒计时剩余秒数
	
	public String getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public Date getTimer() {
		return Timer;
	}
	public void setTimer(Date timer) {
		Timer = timer;
	}
	public int getSeconds() {
		return seconds;
	}
	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
	
}
