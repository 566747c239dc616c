/*
 * Gson body carrying only the session, which stays null until setSession runs.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of GetFeaturedOffer.
 */
public class GetFeaturedOfferRequestData {

	@SerializedName("Session")
	private Session session;

	public void setSession(Session session) {
		this.session = session;
	}
}
