package com.eltetro.android.siji.model;

/**
 * One row of balance detail; Id and OperateTime are the paging cursor of the next page.
 */
public class BalanceDetailModel {
	/**
	 * Every field starts as "", so an unset value reads as empty text, not null. The setters store
	 * whatever they are given, null included.
	 */
	private String Id = "";
	private String AccountId = "";
	private String AccountType = "";
	/**
	 * Kept as text; compare it with the server's codes as strings.
	 */
	private String ActionType = "";	// 操作类型（数字）
	private String AgentId = "";
	private String Balance = "";	// 操作后余额
	private String Income = "";	// 收入
	private String Expenses = "";	// 支出
	private String OperateTime = "";
	private String OrderId = "";
	private String Remark = "";

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public void setAccountId(String accountId) {
		AccountId = accountId;
	}
	public void setAccountType(String accountType) {
		AccountType = accountType;
	}
	public String getActionType() {
		return ActionType;
	}
	public void setActionType(String actionType) {
		ActionType = actionType;
	}
	public void setAgentId(String agentId) {
		AgentId = agentId;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getIncome() {
		return Income;
	}
	public void setIncome(String income) {
		Income = income;
	}
	public String getExpenses() {
		return Expenses;
	}
	public void setExpenses(String expenses) {
		Expenses = expenses;
	}
	public String getOperateTime() {
		return OperateTime;
	}
	public void setOperateTime(String operateTime) {
		OperateTime = operateTime;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
}
