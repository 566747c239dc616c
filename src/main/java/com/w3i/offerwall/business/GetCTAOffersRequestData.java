package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of GetCTAOffers; the offer id is the parent (video) offer.
 */
public class GetCTAOffersRequestData {

	/**
	 * The parent video offer's id, not a call-to-action offer's id.
	 */
	@SerializedName("OfferId")
	private long offerId;

	@SerializedName("Session")
	private Session session;

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
