package com.eltetro.android.siji.model;

/**
 * One customer comment on the driver.
 */
public class CommentModel {
	/**
	 * Fields start as "" and are replaced only by the setters.
	 */
	private String Id = "";
	private String OrderId = "";
	private String SrcPersion = "";	// 评价人
	private String Content = "";
	/**
	 * The score is text; parse it before using it as a number, since "" will not parse.
	 */
	private String Score = "";	// 评分（数字）
	private String CreateTime = "";

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getSrcPersion() {
		return SrcPersion;
	}
	public void setSrcPersion(String srcPersion) {
		SrcPersion = srcPersion;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
