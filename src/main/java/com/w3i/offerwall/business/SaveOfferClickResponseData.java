/*
 * Holds the server's reply to a saved offer click, filled by Gson from the JSON keys named in the
 * SerializedName annotations: a redirect link, long and short conversion messages, violation and
 * message lists, a video link and an action link. Each field starts null and stays null when its
 * key is missing from the JSON.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SaveOfferClickResponseData{

	@SerializedName("RedirectUrl")
  private String redirectURL = null;
	
	@SerializedName("FullConversionActionMessage")
  private String fullConversionMessage = null;
	
	@SerializedName("ShortConversionActionMessage")
  private String shortConversionMessage = null;
	
	/**
	 * Stays null, not empty, when the reply has no Violations key, so callers must check before
	 * iterating.
	 */
	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;
	
	@SerializedName("Messages")
	private ArrayList<Message> messages = null;
	
	@SerializedName("VideoUrl")
	private String videoUrl = null;
	
	@SerializedName("ActionUrl")
	private String actionUrl = null;
	
	public ArrayList<Violation> getViolations() {
		return violations;
	}
	
	public void setViolations(final ArrayList<Violation> violations) {
		this.violations = violations;
	}
	
	public ArrayList<Message> getMessages() {
		return messages;
	}
	
	public void setMessages(final ArrayList<Message> messages) {
		this.messages = messages;
	}

	/**
	 * @return the fullConversionMessage
	 */
	public String getFullConversionMessage() {
		return this.fullConversionMessage;
	}

	/**
	 * @param mFullConversionMessage the mFullConversionMessage to set
	 */
	public void setFullConversionMessage(String mFullConversionMessage) {
		this.fullConversionMessage = mFullConversionMessage;
	}

	/**
	 * @return the shortConversionMessage
	 */
	public String getShortConversionMessage() {
		return this.shortConversionMessage;
	}

	/**
	 * @param mShortConversionMessage the mShortConversionMessage to set
	 */
	public void setShortConversionMessage(String mShortConversionMessage) {
		this.shortConversionMessage = mShortConversionMessage;
	}

	/**
	 * @return the redirectURL
	 */
	public String getRedirectURL() {
		return this.redirectURL;
	}

	/**
	 * @param mRedirectURL the redirectURL to set
	 */
	public void setRedirectURL(String mRedirectURL) {
		this.redirectURL = mRedirectURL;
	}

	/**
	 * The video and action links have getters but no setters, so in this class only Gson fills
	 * them when it reads the JSON.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}
	
}
