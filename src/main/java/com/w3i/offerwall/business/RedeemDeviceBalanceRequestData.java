/*
 * Gson body that redeems a session's balance as of the given BalanceDateTime string.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RedeemBalance.
 */
public class RedeemDeviceBalanceRequestData {

	@SerializedName("Session")
	private Session session;

	@SerializedName("BalanceDateTime")
	private String balanceDateTime;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setBalanceDateTime(String balanceDateTime) {
		this.balanceDateTime = balanceDateTime;
	}
}
