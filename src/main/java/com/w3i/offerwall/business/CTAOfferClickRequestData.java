/*
 * Gson body for a click on a follow-up offer. It carries both the offer id and its parent's id,
 * plus the session; the ids stay 0 and the session null until set.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of CTAOfferClick.
 */
public class CTAOfferClickRequestData {

	@SerializedName("OfferId")
	private long offerId;

	@SerializedName("ParentOfferId")
	private long parentOfferId;

	@SerializedName("Session")
	private Session session;

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
