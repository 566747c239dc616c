package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * The server session carried by every publisher request.
 */
public class Session {

	/**
	 * Zero until set, and a zero is sent as is.
	 */
	@SerializedName("SessionId")
	private long sessionId;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
}
