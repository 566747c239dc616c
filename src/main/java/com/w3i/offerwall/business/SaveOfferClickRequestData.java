/*
 * Gson body recording a click on one offer in a session. It also carries the publisher currency id
 * as a string; the offer id is a long that defaults to 0.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of SaveOfferClick.
 */
public class SaveOfferClickRequestData {

	@SerializedName("Session")
	private Session session;

	@SerializedName("PublisherCurrencyId")
	private String publisherCurrencyId;

	@SerializedName("OfferId")
	private long offerId;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setPublisherCurrencyId(String publisherCurrencyId) {
		this.publisherCurrencyId = publisherCurrencyId;
	}

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}
}
