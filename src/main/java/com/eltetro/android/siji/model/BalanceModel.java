/*
 * Holds a balance string and its list of detail entries; the balance starts empty and the list
 * stays null until setDetail is called.
 */
package com.eltetro.android.siji.model;

import java.util.ArrayList;

public class BalanceModel {
	private String Balance = "";
	private ArrayList<BalanceDetailModel> Detail = null;
	
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public ArrayList<BalanceDetailModel> getDetail() {
		return Detail;
	}
	public void setDetail(ArrayList<BalanceDetailModel> detail) {
		Detail = detail;
	}
}
