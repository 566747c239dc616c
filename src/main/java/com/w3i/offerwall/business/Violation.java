package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * A rule the server found broken by a request.
 */
public class Violation {

	/**
	 * Entity and Message are both null when missing from the reply.
	 */
	@SerializedName("Entity")
	private String entity = null;

	@SerializedName("Message")
	private String message = null;

	public String getEntity() {
		return entity;
	}

	public String getMessage() {
		return message;
	}
}
