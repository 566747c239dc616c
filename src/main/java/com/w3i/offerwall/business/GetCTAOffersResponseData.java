/*
 * Gson target; the list stays null, not empty, when the reply has no Offers key.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to GetCTAOffers.
 */
public class GetCTAOffersResponseData {

	@SerializedName("Offers")
	private ArrayList<CTAOffer> offers = null;

	public ArrayList<CTAOffer> getOffers() {
		return offers;
	}
}
