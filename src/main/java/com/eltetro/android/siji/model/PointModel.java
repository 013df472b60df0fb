/*
 * Pairs a points total with its list of detail records.
 */
package com.eltetro.android.siji.model;

import java.util.ArrayList;

public class PointModel {
	private String Point = "";
	/**
	 * Starts null rather than empty, so callers must check it before iterating.
	 */
	private ArrayList<PointDetailModel> Detail = null;
	
	public String getPoint() {
		return Point;
	}
	public void setPoint(String point) {
		Point = point;
	}
	public ArrayList<PointDetailModel> getDetail() {
		return Detail;
	}
	public void setDetail(ArrayList<PointDetailModel> detail) {
		Detail = detail;
	}
	
	
}
