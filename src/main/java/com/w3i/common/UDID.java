package com.w3i.common;

import com.google.gson.annotations.SerializedName;

/**
 * One device identifier; the type is a code from JsonRequestConstants.UDIDs.
 */
public class UDID {
	@SerializedName("Type")
	private String type;

	@SerializedName("Value")
	private String value;

	/**
	 * Type should be a JsonRequestConstants.UDIDs code; neither value is checked here.
	 */
	public UDID(String type, String value) {
		this.type = type;
		this.value = value;
	}
}
