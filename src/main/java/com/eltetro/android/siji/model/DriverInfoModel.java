/*
 * Holds one driver's profile, counters and account flags as strings, and lets the record be passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel move the 25
 * fields one by one, so their order must match exactly in both places. Any new field has to go
 * into both methods at the same position. Apart from setIsOrdering, which can also raise a shared
 * ordering flag in SessionShip, the getters and setters only store and return values.
 */
package com.eltetro.android.siji.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltetro.android.siji.SessionShip;

public class DriverInfoModel implements Parcelable {
    
    /**
     * Used by the platform to rebuild instances from a Parcel: createFromParcel hands off to the
     * Parcel constructor, and newArray supplies typed arrays of the requested size.
     */
    public static final Parcelable.Creator<DriverInfoModel> CREATOR = new Parcelable.Creator<DriverInfoModel>() {  
        public DriverInfoModel[] newArray(int size) {  
            return new DriverInfoModel[size];  
        }  
        public DriverInfoModel createFromParcel(Parcel in) {  
            return new DriverInfoModel(in);  
        }  
    };  
    
    /**
     * Every field starts as an empty string, so getters on a freshly built instance return ""
     * rather than null. The two account fields at the end are the exception and start at "-1".
     */
    private String Id = "";
	private String AgentId = "";
	private String Sex = "";
	private String Birthday = "";
	private String Tel = "";
	private String Name = "";
	private String License = "";
	private String Bh = "";                     // 司机编号
	private String GroupId = "";
	private String JobType = "";
	private String Level = "";
	private String DaijiaCN = "";               // 代驾总数
	private String Status = "";
	private String Balance = "";
	private String Portrait = "";               // 头像
	private String Score = "";
	private String DayBalance = "";
	private String MonBalance = "";
	private String IsReturn = "";
	private String IsOrdering = "";						// 是否正在执行抢单（0: 非执行，1: 执行）
	private String HasNotices = "";              // 是否有通知（0：无通知  1：有通知）
	private String Point = "";                   // 等级积分
	private String Crown = "";                // 皇冠数量
	private String AccountLimit = "-1";					// 账号额度（-1：表示无限制）
	private String AccountDisable = "-1";              // 是否被禁用（0：无禁用   1：被禁用）

	/**
	 * Leaves every field at its declared default; callers fill the record through the setters.
	 */
	public DriverInfoModel() {
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
	 * names, so reordering either side silently shifts values into the wrong fields. Values come
	 * straight from the Parcel, so a null that was written out comes back as null instead of the
	 * declared default. IsOrdering is assigned directly rather than through setIsOrdering, so
	 * unparcelling never touches SessionShip.
	 */
	public DriverInfoModel(Parcel in) {  
		this.Id = in.readString();
		this.AgentId = in.readString();
		this.Sex = in.readString();
		this.Birthday = in.readString();
		this.Tel = in.readString();
		this.Name = in.readString();
		this.License = in.readString();
		this.Bh = in.readString();
		this.GroupId = in.readString();
		this.JobType = in.readString();
		this.Level = in.readString();
		this.DaijiaCN = in.readString();
		this.Status = in.readString();
		this.Balance = in.readString();
		this.Portrait = in.readString();
		this.Score = in.readString();
		this.DayBalance = in.readString();
		this.MonBalance = in.readString();
		this.IsReturn = in.readString();
		this.IsOrdering = in.readString();
		this.HasNotices = in.readString();
		this.Point = in.readString();
		this.Crown = in.readString();
		this.AccountLimit = in.readString();
		this.AccountDisable = in.readString();
	}  
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here defines the layout that the Parcel constructor expects to read
		// back.
		dest.writeString(this.Id);
		dest.writeString(this.AgentId);
		dest.writeString(this.Sex);
		dest.writeString(this.Birthday);
		dest.writeString(this.Tel);
		dest.writeString(this.Name);
		dest.writeString(this.License);
		dest.writeString(this.Bh);
		dest.writeString(this.GroupId);
		dest.writeString(this.JobType);
		dest.writeString(this.Level);
		dest.writeString(this.DaijiaCN);
		dest.writeString(this.Status);
		dest.writeString(this.Balance);
		dest.writeString(this.Portrait);
		dest.writeString(this.Score);
		dest.writeString(this.DayBalance);
		dest.writeString(this.MonBalance);
		dest.writeString(this.IsReturn);
		dest.writeString(this.IsOrdering);
		dest.writeString(this.HasNotices);
		dest.writeString(this.Point);
		dest.writeString(this.Crown);
		dest.writeString(this.AccountLimit);
		dest.writeString(this.AccountDisable);
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getAgentId() {
		return AgentId;
	}

	public void setAgentId(String agentId) {
		AgentId = agentId;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLicense() {
		return License;
	}

	public void setLicense(String license) {
		License = license;
	}

	public String getBh() {
		return Bh;
	}

	public void setBh(String bh) {
		Bh = bh;
	}

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	public String getJobType() {
		return JobType;
	}

	public void setJobType(String jobType) {
		JobType = jobType;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public String getDaijiaCN() {
		return DaijiaCN;
	}

	public void setDaijiaCN(String daijiaCN) {
		DaijiaCN = daijiaCN;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		Balance = balance;
	}

	public String getPortrait() {
		return Portrait;
	}

	public void setPortrait(String portrait) {
		Portrait = portrait;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getDayBalance() {
		return DayBalance;
	}

	public void setDayBalance(String dayBalance) {
		DayBalance = dayBalance;
	}

	public String getMonBalance() {
		return MonBalance;
	}

	public void setMonBalance(String monBalance) {
		MonBalance = monBalance;
	}

	public String getIsReturn() {
		return IsReturn;
	}

	public void setIsReturn(String isReturn) {
		IsReturn = isReturn;
	}

	public String getIsOrdering() {
		return IsOrdering;
	}

	/**
	 * Any value other than "0" marks the session as ordering. For example, "1" calls
	 * SessionShip.setOrdering(true), while "0" only stores the field and leaves the session flag
	 * as it was. Nothing here ever sets the flag back to false. The argument must be non-null,
	 * because equals is called on it.
	 */
	public void setIsOrdering(String isOrdering) {
		if (!isOrdering.equals("0")) {
			SessionShip.setOrdering(true);
		}
		IsOrdering = isOrdering;
	}

	public String getHasNotices() {
		return HasNotices;
	}

	public void setHasNotices(String hasNotices) {
		HasNotices = hasNotices;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	public String getCrown() {
		return Crown;
	}

	public void setCrown(String crown) {
		Crown = crown;
	}

	public String getAccountLimit() {
		return AccountLimit;
	}

	public void setAccountLimit(String accountLimit) {
		AccountLimit = accountLimit;
	}

	public String getAccountDisable() {
		return AccountDisable;
	}

	public void setAccountDisable(String accountDisable) {
		AccountDisable = accountDisable;
	}
}
