package com.eltetro.android.siji.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice to the driver; passed from NoticeActivity to NoticeDetailActivity in an Intent.
 */
public class NoticeModel implements Parcelable {

	/**
	 * CREATOR must be public, static and named exactly this; the platform looks it up by that name
	 * when unparcelling.
	 */
	public static final Parcelable.Creator<NoticeModel> CREATOR = new Parcelable.Creator<NoticeModel>() {
		public NoticeModel[] newArray(int size) {
			return new NoticeModel[size];
		}
		public NoticeModel createFromParcel(Parcel in) {
			return new NoticeModel(in);
		}
	};

	private String Id = "";
	private String NoticeId = "";
	private String AgentId = "";
	private String Title = "";
	private String Remark = "";	// 通知内容
	private String Type = "";
	private String Status = "";
	private String ReadCount = "";	// "0"：未读
	private String PushTime = "";
	private String CreateTime = "";

	public NoticeModel() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
	 * at the same place in both methods.
	 */
	public NoticeModel(Parcel in) {
		// readString gives null wherever a null was written, so after unparcelling a field can be
		// null even though it started as "".
		this.Id = in.readString();
		this.NoticeId = in.readString();
		this.AgentId = in.readString();
		this.Title = in.readString();
		this.Remark = in.readString();
		this.Type = in.readString();
		this.Status = in.readString();
		this.ReadCount = in.readString();
		this.PushTime = in.readString();
		this.CreateTime = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because nothing here is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Id);
		dest.writeString(this.NoticeId);
		dest.writeString(this.AgentId);
		dest.writeString(this.Title);
		dest.writeString(this.Remark);
		dest.writeString(this.Type);
		dest.writeString(this.Status);
		dest.writeString(this.ReadCount);
		dest.writeString(this.PushTime);
		dest.writeString(this.CreateTime);
	}

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setNoticeId(String noticeId) {
		NoticeId = noticeId;
	}
	public void setAgentId(String agentId) {
		AgentId = agentId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public void setType(String type) {
		Type = type;
	}
	public void setStatus(String status) {
		Status = status;
	}
	/**
	 * Compare as text: "0" marks an unread notice.
	 */
	public String getReadCount() {
		return ReadCount;
	}
	public void setReadCount(String readCount) {
		ReadCount = readCount;
	}
	public String getPushTime() {
		return PushTime;
	}
	public void setPushTime(String pushTime) {
		PushTime = pushTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
