/*
 * Keeps the current session response in one static field shared by the whole process and answers
 * session questions from it. The previous session id comes instead from stored preferences, read
 * through a fresh SharedPreferenceManager on each call. createSession and endSession only forward
 * to ServerRequestManager and do not touch the stored response here.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.SessionResponseData;
import com.w3i.offerwall.communication.ServerRequestManager;

public class SessionManager{
	
	public static final long NO_PREVIOUS_SESSION_ID = -1;
	
	private SessionManager(){}
	
	private static SessionResponseData sessionResponse = null;
	
	public static long getSessionId(){
		// The literal -1 equals NO_PREVIOUS_SESSION_ID, so a missing response and a missing stored
		// id give the same value.
		return sessionResponse != null ? sessionResponse.getSessionId() : -1;
	}
	
	public static boolean hasPreviousSessionId(){
		return getPreviousSessionId() != NO_PREVIOUS_SESSION_ID;
	}
	
	public static long getPreviousSessionId(){
		// A new instance per call needs PublisherSharedDataManager to already hold a context.
		return new SharedPreferenceManager().getPreviousSessionId();
	}
	
	public static SessionResponseData getSessionResponse(){
		return sessionResponse;
	}

	public static void setSessionResponse(SessionResponseData sessionResponse){
		SessionManager.sessionResponse = sessionResponse;
	}
	
	public static boolean hasSession(){
		return sessionResponse != null;
	}
	
	public static void clearSession(){
		sessionResponse = null;
	}
	
	public static void createSession(){
		ServerRequestManager.getInstance().createSession();
	}
	
	public static void endSession(){
		ServerRequestManager.getInstance().endSession();
	}
}
