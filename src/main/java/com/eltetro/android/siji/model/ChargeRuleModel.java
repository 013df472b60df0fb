/*
 * Carries a charge rule's seven string values and can be passed through a Parcel, as between
 * Android components. The no-argument constructor keeps the fixed defaults, and the Parcel
 * constructor replaces every field with the strings read back.
 */
package com.eltetro.android.siji.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeRuleModel implements Parcelable {
	
	/**
	 * The static field Android looks up to rebuild instances from a Parcel; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<ChargeRuleModel> CREATOR = new Parcelable.Creator<ChargeRuleModel>() {
		
		@Override
		public ChargeRuleModel[] newArray(int size) {
			return new ChargeRuleModel[size];
		}
		
		@Override
		public ChargeRuleModel createFromParcel(Parcel source) {
			return new ChargeRuleModel(source);
		}
	};

	/**
	 * These defaults apply only to objects built with the no-argument constructor.
	 */
	private String FlagFall = "10";
	private String FFPrice = "39";
	private String Unit = "5";
	private String UnitPrice = "20";
	private String FreeWaitTime = "30";
	private String WaitTimeMinute = "30";
	private String WaitTimePrice = "20";
	
	public ChargeRuleModel() {
		
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them, from FlagFall to
	 * WaitTimePrice; if only one side's order changes, values land in the wrong fields.
	 */
	public ChargeRuleModel(Parcel source) {
		FlagFall = source.readString();
		FFPrice = source.readString();
		Unit = source.readString();
		UnitPrice = source.readString();
		FreeWaitTime = source.readString();
		WaitTimeMinute = source.readString();
		WaitTimePrice = source.readString();
	}

	public String getFlagFall() {
		return FlagFall;
	}
	public void setFlagFall(String flagFall) {
		FlagFall = flagFall;
	}
	public String getFFPrice() {
		return FFPrice;
	}
	public void setFFPrice(String fFPrice) {
		FFPrice = fFPrice;
	}
	public String getUnit() {
		return Unit;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public String getUnitPrice() {
		return UnitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		UnitPrice = unitPrice;
	}
	public String getFreeWaitTime() {
		return FreeWaitTime;
	}
	public void setFreeWaitTime(String freeWaitTime) {
		FreeWaitTime = freeWaitTime;
	}
	public String getWaitTimeMinute() {
		return WaitTimeMinute;
	}
	public void setWaitTimeMinute(String waitTimeMinute) {
		WaitTimeMinute = waitTimeMinute;
	}
	public String getWaitTimePrice() {
		return WaitTimePrice;
	}
	public void setWaitTimePrice(String waitTimePrice) {
		WaitTimePrice = waitTimePrice;
	}

	/**
	 * Returns 0 because only strings are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FlagFall);
		dest.writeString(FFPrice);
		dest.writeString(Unit);
		dest.writeString(UnitPrice);
		dest.writeString(FreeWaitTime);
		dest.writeString(WaitTimeMinute);
		dest.writeString(WaitTimePrice);
	}
	
}
