package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped reply to a create-session request; any field whose key is missing stays null.
 */
public class SessionResponseData {
	
	@SerializedName("Violations")
	private ArrayList<Violation> violations = null;
	
	@SerializedName("Messages")
	private ArrayList<Message> messages = null;
	
	@SerializedName("Session")
	private Session session = null;
		
	@SerializedName("W3iDeviceId")
	private String deviceId = null;
	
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
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * @param mDeviceId the mDeviceId to set
	 */
	public void setDeviceId(String mDeviceId) {
		this.deviceId = mDeviceId;
	}
	
	/**
	 * Sets the Session ID.
	 * @param sessionId Session ID.
	 */
	public void setSessionId(long sessionId){
		if(this.session == null){
			this.session = new Session();
		}
		this.session.setSessionId(sessionId);
	}
	
	/**
	 * Gets the Session ID.
	 * @return Session ID, or -1 without a session.
	 */
	public long getSessionId(){
		return this.session != null ? this.session.getSessionId() : -1;
	}
	
	/**
	 * @return the session
	 */
	public Session getSession() {
		return session;
	}
	
}
