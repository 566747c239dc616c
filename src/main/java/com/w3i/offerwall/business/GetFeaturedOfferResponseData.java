/*
 * Response body for the featured offer call, filled by Gson from the JSON keys named in each
 * SerializedName annotation. It pairs a message box title and description with one full offer,
 * plus any violations and messages. Fields the response omits stay null.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Data class for the getFeaturedOfferService call.
 *
 */
public class GetFeaturedOfferResponseData {

	/**
	 * The title and description are kept as sent, and nothing here supplies a default when they
	 * are missing.
	 */
	@SerializedName("MessageBoxTitle")
	private String messageBoxTitle;
	
	@SerializedName("MessageBoxDescription")
	private String messageBoxDescription;
	
	@SerializedName("OfferFull")
	private OfferFull offerFull;  // Offerfull contains only one offer
	
	/**
	 * Null, not an empty list, when the response has no Violations key.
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

	public String getMessageBoxTitle() {
		return messageBoxTitle;
	}

	public void setMessageBoxTitle(String messageBoxTitle) {
		this.messageBoxTitle = messageBoxTitle;
	}

	public String getMessageBoxDescription() {
		return messageBoxDescription;
	}

	public void setMessageBoxDescription(String messageBoxDescription) {
		this.messageBoxDescription = messageBoxDescription;
	}

	public OfferFull getOfferFull() {
		return offerFull;
	}

	public void setOfferFull(OfferFull offerFull) {
		this.offerFull = offerFull;
	}	
}
