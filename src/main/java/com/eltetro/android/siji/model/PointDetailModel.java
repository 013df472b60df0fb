/*
 * Describes one points record: its own id, the id of the points entry, a type, a value, the
 * related order number and a date-time, all stored as strings.
 */
package com.eltetro.android.siji.model;

public class PointDetailModel {
	/**
	 * All fields default to empty strings, so the getters never return null unless a setter was
	 * given null.
	 */
	private String Id = "";
	private String PointID = "";
	private String Type = "";
	private String Value = "";
	private String OrderNum = "";
	private String DateTime = "";
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPointID() {
		return PointID;
	}
	public void setPointID(String pointID) {
		PointID = pointID;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		Value = value;
	}
	public String getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	
}
