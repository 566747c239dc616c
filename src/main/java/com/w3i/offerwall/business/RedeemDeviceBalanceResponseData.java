/*
 * Gson target for a redeem reply. The receipt id, violations and messages are each null when their
 * key is missing, so callers must check them.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to RedeemBalance.
 */
public class RedeemDeviceBalanceResponseData {

	@SerializedName("ReceiptId")
	private String receiptId = null;

	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;

	@SerializedName("Messages")
	private ArrayList<Message> messages = null;

	public String getReceiptId() {
		return receiptId;
	}

	public ArrayList<Violation> getViolations() {
		return violations;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
}
