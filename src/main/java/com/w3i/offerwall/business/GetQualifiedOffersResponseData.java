/*
 * Gson target for one page of offers, with the total across all pages and any violations or
 * messages. Each field is null when its key is missing.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to GetQualifiedOffers: one page of offers and the total count.
 */
public class GetQualifiedOffersResponseData {

	@SerializedName("Offers")
	private ArrayList<OfferBasic> offers = null;

	/**
	 * The count arrives as a string, so parse it before comparing it with the offers on this page.
	 */
	@SerializedName("TotalOfferCount")
	private String totalOfferCount = null;

	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;

	@SerializedName("Messages")
	private ArrayList<Message> messages = null;

	public ArrayList<OfferBasic> getOffers() {
		return offers;
	}

	public String getTotalOfferCount() {
		return totalOfferCount;
	}

	public ArrayList<Violation> getViolations() {
		return violations;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}
}
