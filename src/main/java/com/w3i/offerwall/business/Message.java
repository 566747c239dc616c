package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Data class to hold the message.
 *
 */
public class Message {

	/**
	 * Every field defaults to null and stays null when the response omits its key.
	 */
	@SerializedName("ReferenceName")
	private String referenceName = null;
	@SerializedName("DisplayName")
	private String displayName = null;
	@SerializedName("DisplayText")
	private String displayText = null;
	
	/**
	 * Set the referenceName.
	 *
	 * @param referenceName referenceName or {@code null} for none
	 */
	public void setReferenceName(String referenceName) {
		// Plain setter; null is accepted and means no value.
		this.referenceName = referenceName;
	}

	/**
	 * @return the value of referenceName
	 */
	public String getReferenceName() {
		return referenceName;
	}

	/**
	 * Set the displayName.
	 *
	 * @param displayName displayName or {@code null} for none
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the value of displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Set the displayText.
	 *
	 * @param displayText displayText or {@code null} for none
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	/**
	 * @return the value of displayText
	 */
	public String getDisplayText() {
		return displayText;
	}
}
