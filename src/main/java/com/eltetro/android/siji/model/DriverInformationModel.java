package com.eltetro.android.siji.model;

/**
 * A driver of a batch order (SOrderDriverInfosActivity).
 */
public class DriverInformationModel {
	/**
	 * Every field starts as "" and holds the server's value as text. A value that was never set
	 * reads as empty, not null.
	 */
	private String Id = "";
	private String AgentId = "";
	private String Name = "";
	private String Sex = "";
	private String Birthday = "";
	private String IdentityId = "";
	private String ContactAddrs = "";
	private String ContactTel = "";
	private String RegistTel = "";
	private String Email = "";
	private String DisplayName = "";
	private String Remark = "";
	/**
	 * Kept as text; a driver number with leading zeros keeps them.
	 */
	private String DriverBh = "";	// 司机编号
	private String DaijiaCount = "";
	private String Status = "";
	private String Photoid = "";	// 驾驶员照片

	public void setId(String id) {
		Id = id;
	}
	public void setAgentId(String agentId) {
		AgentId = agentId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public void setBirthday(String birthday) {
		Birthday = birthday;
	}
	public void setIdentityId(String identityId) {
		IdentityId = identityId;
	}
	public void setContactAddrs(String contactAddrs) {
		ContactAddrs = contactAddrs;
	}
	public String getContactTel() {
		return ContactTel;
	}
	public void setContactTel(String contactTel) {
		ContactTel = contactTel;
	}
	public void setRegistTel(String registTel) {
		RegistTel = registTel;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getDriverBh() {
		return DriverBh;
	}
	public void setDriverBh(String driverBh) {
		DriverBh = driverBh;
	}
	public void setDaijiaCount(String daijiaCount) {
		DaijiaCount = daijiaCount;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public void setPhotoid(String photoid) {
		Photoid = photoid;
	}
}
