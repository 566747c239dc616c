/*
 * Response body for the device history service call, filled by Gson from the JSON keys named in
 * each SerializedName annotation. Any list whose key is missing from the response stays null, so
 * callers must check before iterating.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*
 * Response Data class for GetDeviceHistory service call.
 *
 */
public class DeviceHistoryResponseData {
	
	@SerializedName("Earnings")
	private ArrayList<PublisherCurrency> earnings;
	
	@SerializedName("Offers")
	private ArrayList<GetOfferHistoryResponseData> offerHistories;
	
	/**
	 * A plain int, so a missing key reads as 0 rather than null; the value is stored as sent and
	 * is not compared with the size of offerHistories.
	 */
	@SerializedName("TotalOfferCount")
	private int totalOfferCount;
	
	/**
	 * The explicit null matches the default, so a response without Violations or Messages leaves
	 * these null, not empty.
	 */
	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;

	@SerializedName("Messages")
	private ArrayList<Message> messages = null;
	
	public ArrayList<Violation> getViolations() {
		return this.violations;
	}

	public void setViolations(ArrayList<Violation> violations) {
		this.violations = violations;
	}

	public ArrayList<Message> getMessages() {
		return this.messages;
	}

	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}

	public int getTotalOfferCount() {
		return totalOfferCount;
	}

	public void setTotalOfferCount(int totalOfferCount) {
		this.totalOfferCount = totalOfferCount;
	}

	public ArrayList<PublisherCurrency> getEarnings() {
		return earnings;
	}

	public void setEarnings(ArrayList<PublisherCurrency> earnings) {
		this.earnings = earnings;
	}

	public ArrayList<GetOfferHistoryResponseData> getOfferHistories() {
		return offerHistories;
	}

	public void setOfferHistories(
			ArrayList<GetOfferHistoryResponseData> offerHistories) {
		this.offerHistories = offerHistories;
	}
}
