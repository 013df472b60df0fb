package com.eltetro.android.siji.model;

/**
 * The current order (SessionShip.getOrderModel()); values are the server's strings.
 */
public class OrderModel {
	/**
	 * Every field starts as "" and holds the server's string unchanged. A field that was never set
	 * reads as empty, not null.
	 */
	private String OrderNum = "";	// 订单编号
	private String BatchOrderNum = "";	// 批单号
	private String Status = "";	// 抢单结果（以"-"开头：没抢到）
	private String CreateDate = "";
	private String Name = "";	// 客户姓名
	private String Tel = "";
	private String ClientId = "";
	private String ClientTel = "";	// 客户电话
	private String ClientType = "";	// 客户标签
	private String CarName = "";	// 车型,车牌
	private String StartAddrs = "";
	private String StartLonLat = "";
	private String EndAddrs = "";
	private String EndLonLat = "";
	private String Remark = "";	// 订单备注

	public String getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(String orderNum) {
		OrderNum = orderNum;
	}
	public String getBatchOrderNum() {
		return BatchOrderNum;
	}
	public void setBatchOrderNum(String batchOrderNum) {
		BatchOrderNum = batchOrderNum;
	}
	/**
	 * Test the text itself; a leading "-" marks an order that was not won, and a number parse
	 * would not show this.
	 */
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public String getClientId() {
		return ClientId;
	}
	public void setClientId(String clientId) {
		ClientId = clientId;
	}
	public String getClientTel() {
		return ClientTel;
	}
	public void setClientTel(String clientTel) {
		ClientTel = clientTel;
	}
	public String getClientType() {
		return ClientType;
	}
	public void setClientType(String clientType) {
		ClientType = clientType;
	}
	/**
	 * A single string that holds both the car model and the plate.
	 */
	public String getCarName() {
		return CarName;
	}
	public void setCarName(String carName) {
		CarName = carName;
	}
	public String getStartAddrs() {
		return StartAddrs;
	}
	public void setStartAddrs(String startAddrs) {
		StartAddrs = startAddrs;
	}
	public void setStartLonLat(String startLonLat) {
		StartLonLat = startLonLat;
	}
	public String getEndAddrs() {
		return EndAddrs;
	}
	public void setEndAddrs(String endAddrs) {
		EndAddrs = endAddrs;
	}
	public void setEndLonLat(String endLonLat) {
		EndLonLat = endLonLat;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
}
