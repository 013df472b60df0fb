/*
 * Plain holder for one coupon record: sixteen string properties, each with an unchecked getter and
 * setter. Every field starts null, so any property never set reads back as null. Flags, amounts
 * and times such as Used, Amount and Expire_time are kept as text, and any parsing is left to
 * callers.
 */
package com.eltetro.android.siji.model;

public class CouponLogModel {
	private String Id = null;
	private String CouponId = null;
	private String ClientId = null;
	private String ReceiveTime = null;
	/**
	 * Used and Status are free text here; no set of allowed values is enforced.
	 */
	private String Used = null;
	private String UsedTime = null;
	private String OrderId = null;
	private String CouponNum = null;
	private String Type = null;
	private String Topic = null;
	private String Amount = null;
	private String Agent_id = null;
	private String Create_time = null;
	private String Expire_time = null;
	private String Status = null;
	private String Icon = null;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getCouponId() {
		return CouponId;
	}
	public void setCouponId(String couponId) {
		CouponId = couponId;
	}
	public String getClientId() {
		return ClientId;
	}
	public void setClientId(String clientId) {
		ClientId = clientId;
	}
	public String getReceiveTime() {
		return ReceiveTime;
	}
	public void setReceiveTime(String receiveTime) {
		ReceiveTime = receiveTime;
	}
	public String getUsed() {
		return Used;
	}
	public void setUsed(String used) {
		Used = used;
	}
	public String getUsedTime() {
		return UsedTime;
	}
	public void setUsedTime(String usedTime) {
		UsedTime = usedTime;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getCouponNum() {
		return CouponNum;
	}
	public void setCouponNum(String couponNum) {
		CouponNum = couponNum;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getTopic() {
		return Topic;
	}
	public void setTopic(String topic) {
		Topic = topic;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	/**
	 * The accessors for Agent_id, Create_time and Expire_time keep the underscores of their field
	 * names, unlike the others.
	 */
	public String getAgent_id() {
		return Agent_id;
	}
	public void setAgent_id(String agent_id) {
		Agent_id = agent_id;
	}
	public String getCreate_time() {
		return Create_time;
	}
	public void setCreate_time(String create_time) {
		Create_time = create_time;
	}
	public String getExpire_time() {
		return Expire_time;
	}
	public void setExpire_time(String expire_time) {
		Expire_time = expire_time;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}	
}
