/*
 * Sends the session id as a bare number under SID, not wrapped in a Session object.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of EndSession.
 */
public class EndSessionRequestData {

	@SerializedName("SID")
	private long sessionId;

	public void setSessionID(long sessionId) {
		this.sessionId = sessionId;
	}
}
