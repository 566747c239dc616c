/*
 * Read-only Gson target for one currency balance; only deserialization fills the fields.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * The device's balance of one currency.
 */
public class Balance {

	@SerializedName("Id")
	private String id;

	@SerializedName("DisplayName")
	private String displayName;

	/**
	 * The amount arrives as text, so parse it before doing any arithmetic.
	 */
	@SerializedName("Amount")
	private String amount;

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getAmount() {
		return amount;
	}
}
