/*
 * Gson body asking for the balance of a session. It carries the current and previous balance times
 * as strings, sent exactly as given with no format check here.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of GetDeviceBalance.
 */
public class GetDeviceBalanceRequestData {

	@SerializedName("Session")
	private Session session;

	@SerializedName("BalanceDateTime")
	private String balanceDateTime;

	/**
	 * Stays null until its setter is called, like the other two fields.
	 */
	@SerializedName("PreviousBalanceDateTime")
	private String previousBalanceDateTime;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setBalanceDateTime(String balanceDateTime) {
		this.balanceDateTime = balanceDateTime;
	}

	public void setPreviousBalanceDateTime(String previousBalanceDateTime) {
		this.previousBalanceDateTime = previousBalanceDateTime;
	}
}
