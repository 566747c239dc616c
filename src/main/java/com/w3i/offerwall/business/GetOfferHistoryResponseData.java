/*
 * Gson target for one history entry. The click time stays the raw string from ClickDateUtc, and
 * the payout arrives as a nested PublisherCurrency object.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the device's offer history.
 */
public class GetOfferHistoryResponseData {

	@SerializedName("DisplayName")
	private String displayName;

	@SerializedName("ClickDateUtc")
	private String clickDate;

	@SerializedName("DevicePayoutCurrency")
	private PublisherCurrency devicePayoutCurrency;

	@SerializedName("DisplayStatus")
	private String displayStatus;

	public String getDisplayName() {
		return displayName;
	}

	public String getClickDate() {
		return clickDate;
	}

	public PublisherCurrency getDevicePayoutCurrency() {
		return devicePayoutCurrency;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}
}
