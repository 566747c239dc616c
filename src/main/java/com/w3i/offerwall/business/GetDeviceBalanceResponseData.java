/*
 * Gson target for a balance reply: the balances, their time and any violations and messages. Each
 * field stays null when its key is missing, so each getter may return null.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to GetDeviceBalance: the balances available to redeem and their time.
 */
public class GetDeviceBalanceResponseData {

	@SerializedName("Balances")
	private ArrayList<Balance> balances = null;

	/**
	 * A string of the same kind that the balance and redeem request bodies send in their
	 * BalanceDateTime fields.
	 */
	@SerializedName("BalanceDateTime")
	private String balanceDateTime = null;

	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;

	@SerializedName("Messages")
	private ArrayList<Message> messages = null;

	public ArrayList<Balance> getBalances() {
		return balances;
	}

	public String getBalanceDateTime() {
		return balanceDateTime;
	}

	public ArrayList<Violation> getViolations() {
		return violations;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
}
