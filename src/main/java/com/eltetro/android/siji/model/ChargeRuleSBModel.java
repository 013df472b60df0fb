/*
 * Builds a charge rule from a JSONObject, keeping the ids and time bounds as strings and parsing
 * the waiting and scope figures into Doubles. It is Serializable so it can be stored or passed as
 * a whole. The fields start empty or 0.0, and a null JSONObject leaves every default in place.
 */
package com.eltetro.android.siji.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class ChargeRuleSBModel implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -5746731306994241907L;

	private String ChargeRuleValueId = "";
	private String ChargeRuleId = "";
	private String AgentId = "";
	/**
	 * Boxed Doubles, so the setters accept null and a getter can then return null.
	 */
	private Double FreeWaitMins = 0.0;
	private Double WaitUnitMins = 0.0;
	private Double WaitUnitPrice = 0.0;
	private String StartTime = "";
	private String EndTime = "";
	private Double ScopeMax = 0.0;
	private Double ScopeMin = 0.0;
	private Double ScopeValue = 0.0;
	private Double ScopeUnit = 0.0;
	
	public ChargeRuleSBModel(JSONObject jsonObject) {
		if (null != jsonObject) {
			// A missing key or an unparsable number throws out of the constructor, so no half-filled
			// rule is returned.
			try {
				ChargeRuleValueId = jsonObject.getString("chargeRuleValueId");
				ChargeRuleId = jsonObject.getString("chargeRuleId");
				AgentId = jsonObject.getString("agentId");
				
				// Each number is read with getString and then Double.valueOf, so both a JSON
				// number and numeric text parse; for example "2.5" becomes 2.5.
				FreeWaitMins = Double.valueOf(jsonObject.getString("freeWaitMins"));
				WaitUnitMins = Double.valueOf(jsonObject.getString("waitUnitMins"));
				WaitUnitPrice = Double.valueOf(jsonObject.getString("waitUnitPrice"));
				
				StartTime = jsonObject.getString("startTime");
				EndTime = jsonObject.getString("endTime");
				
				ScopeMax = Double.valueOf(jsonObject.getString("scopeMax"));
				ScopeMin = Double.valueOf(jsonObject.getString("scopeMin"));
				ScopeValue = Double.valueOf(jsonObject.getString("scopeValue"));
				ScopeUnit = Double.valueOf(jsonObject.getString("scopeUnit"));
			}
			catch (Exception e) {
				Log.e("ChargeRuleSBModel", e.getMessage());
				// Wraps the cause in an unchecked exception, so callers need no throws clause and
				// the original JSONException or NumberFormatException stays available as the
				// cause.
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	public String getChargeRuleValueId() {
		return ChargeRuleValueId;
	}
	public void setChargeRuleValueId(String chargeRuleValueId) {
		ChargeRuleValueId = chargeRuleValueId;
	}
	public String getChargeRuleId() {
		return ChargeRuleId;
	}
	public void setChargeRuleId(String chargeRuleId) {
		ChargeRuleId = chargeRuleId;
	}
	public String getAgentId() {
		return AgentId;
	}
	public void setAgentId(String agentId) {
		AgentId = agentId;
	}
	public Double getFreeWaitMins() {
		return FreeWaitMins;
	}
	public void setFreeWaitMins(Double freeWaitMins) {
		FreeWaitMins = freeWaitMins;
	}
	public Double getWaitUnitMins() {
		return WaitUnitMins;
	}
	public void setWaitUnitMins(Double waitUnitMins) {
		WaitUnitMins = waitUnitMins;
	}
	public Double getWaitUnitPrice() {
		return WaitUnitPrice;
	}
	public void setWaitUnitPrice(Double waitUnitPrice) {
		WaitUnitPrice = waitUnitPrice;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public Double getScopeMax() {
		return ScopeMax;
	}
	public void setScopeMax(Double scopeMax) {
		ScopeMax = scopeMax;
	}
	public Double getScopeMin() {
		return ScopeMin;
	}
	public void setScopeMin(Double scopeMin) {
		ScopeMin = scopeMin;
	}
	public Double getScopeValue() {
		return ScopeValue;
	}
	public void setScopeValue(Double scopeValue) {
		ScopeValue = scopeValue;
	}
	public Double getScopeUnit() {
		return ScopeUnit;
	}
	public void setScopeUnit(Double scopeUnit) {
		ScopeUnit = scopeUnit;
	}
}
