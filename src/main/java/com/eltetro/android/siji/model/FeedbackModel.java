package com.eltetro.android.siji.model;

/**
 * One feedback of the driver with its answer.
 */
public class FeedbackModel {
	/**
	 * Fields start as "" until a setter replaces them.
	 */
	private String Id = "";
	private String Content = "";
	private String CreateTime = "";
	private String AuditStatus = "";
	private String AuditTime = "";
	/**
	 * Stays "" until an answer is set.
	 */
	private String Remark = "";	// 回复

	public void setId(String id) {
		Id = id;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public void setAuditStatus(String auditStatus) {
		AuditStatus = auditStatus;
	}
	public String getAuditTime() {
		return AuditTime;
	}
	public void setAuditTime(String auditTime) {
		AuditTime = auditTime;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
}
