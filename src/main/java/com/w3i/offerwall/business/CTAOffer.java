/*
 * One follow-up offer, filled by Gson from the reply, that also records its parent offer and can
 * hold an icon.
 */
package com.w3i.offerwall.business;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * An offer shown after a video offer (call to action).
 */
public class CTAOffer {

	@SerializedName("Id")
	private long offerId;

	private long parentOfferId;

	@SerializedName("DisplayName")
	private String displayName;

	@SerializedName("ShortConversionActionMessage")
	private String shortMessage;

	@SerializedName("SmallIconUrl")
	private String smallIconUrl;

	/**
	 * Transient, so Gson neither writes nor reads it; the private field has no setter in this
	 * class.
	 */
	private transient Drawable smallIconDrawable;

	public long getOfferId() {
		return offerId;
	}

	public void setOfferId(long offerId) {
		this.offerId = offerId;
	}

	public long getParentOfferId() {
		return parentOfferId;
	}

	public void setParentOfferId(long parentOfferId) {
		this.parentOfferId = parentOfferId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	public Drawable getSmallIconDrawable() {
		return smallIconDrawable;
	}
}
