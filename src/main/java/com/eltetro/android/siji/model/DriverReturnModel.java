package com.eltetro.android.siji.model;

/**
 * A return-trip driver near the current position (map tab).
 */
public class DriverReturnModel {
	/**
	 * Fields start as "", so a row that was never filled reads as empty text.
	 */
	private String Id = "";
	private String Name = "";
	private String Bh = "";	// 司机编号
	private String ContactTel = "";
	/**
	 * Distance, Lat and Lon are text. Parsing "" as a number throws, so check for empty before
	 * placing a marker.
	 */
	private String Distance = "";
	private String Lat = "";
	private String Lon = "";

	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getBh() {
		return Bh;
	}
	public void setBh(String bh) {
		Bh = bh;
	}
	public String getContactTel() {
		return ContactTel;
	}
	public void setContactTel(String contactTel) {
		ContactTel = contactTel;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getLat() {
		return Lat;
	}
	public void setLat(String lat) {
		Lat = lat;
	}
	public String getLon() {
		return Lon;
	}
	public void setLon(String lon) {
		Lon = lon;
	}
}
