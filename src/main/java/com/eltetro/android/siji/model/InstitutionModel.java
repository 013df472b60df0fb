/*
 * Plain data holder for one institution entry: a title, a content body, and the company,
 * department and workgroup ids it belongs to. It also records who created and last updated it and
 * when, plus a count. All of these values, including the times and the count, are kept as strings
 * with no parsing or checks.
 */
package com.eltetro.android.siji.model;

public class InstitutionModel {
	/**
	 * These fields have no initial value, so unlike the other models here each getter returns null
	 * until its setter has been called.
	 */
	private String Id;
	private String InsTitle;
	private String InsContent;
	private String InsCompanyId;
	private String InsDepartmentId;
	private String InsWorkgroupId;
	private String CreateUserId;
	private String CreateTime;
	private String UpdateUserId;
	private String UpdateTime;
	private String Count;
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getInsTitle() {
		return InsTitle;
	}
	public void setInsTitle(String insTitle) {
		InsTitle = insTitle;
	}
	public String getInsContent() {
		return InsContent;
	}
	public void setInsContent(String insContent) {
		InsContent = insContent;
	}
	public String getInsCompanyId() {
		return InsCompanyId;
	}
	public void setInsCompanyId(String insCompanyId) {
		InsCompanyId = insCompanyId;
	}
	public String getInsDepartmentId() {
		return InsDepartmentId;
	}
	public void setInsDepartmentId(String insDepartmentId) {
		InsDepartmentId = insDepartmentId;
	}
	public String getInsWorkgroupId() {
		return InsWorkgroupId;
	}
	public void setInsWorkgroupId(String insWorkgroupId) {
		InsWorkgroupId = insWorkgroupId;
	}
	public String getCreateUserId() {
		return CreateUserId;
	}
	public void setCreateUserId(String createUserId) {
		CreateUserId = createUserId;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUpdateUserId() {
		return UpdateUserId;
	}
	public void setUpdateUserId(String updateUserId) {
		UpdateUserId = updateUserId;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	/**
	 * Count is stored as text; callers that need a number must parse it themselves.
	 */
	public String getCount() {
		return Count;
	}
	public void setCount(String count) {
		Count = count;
	}
	
}
