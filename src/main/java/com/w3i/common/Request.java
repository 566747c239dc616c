/*
 * Base type for one HTTP call that holds the address, body text, type string, action and client,
 * and lets a single listener hear the outcome once. Subclasses build the body through
 * generateRequest, answer shouldExecute and supply a Response through generateResponse. They may
 * also override the empty preExecute and postExecute hooks.
 */
package com.w3i.common;

import org.apache.http.client.HttpClient;

public abstract class Request {
	
	public enum HTTP_ACTION {GET, POST, HEAD};

	private HttpClient httpClient = null;
	private String request = null;
	private String url = null;
	private String requestType = null;
	private HTTP_ACTION httpAction = null;
	private OnRequestCompletedListener listener = null;
	
	/**
	 * Leaves every field null; subclasses then fill them through the protected setters.
	 */
	public Request() {

	}
	
	public Request(String url, String request, String requestType, HTTP_ACTION action) {
		this.url = url;
		this.request = request;
		this.requestType = requestType;
		this.setHttpAction(action);
	}
	
	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	public String getRequest() {
		return request;
	}
	
	protected void setRequest(String request) {
		this.request = request;
	}
	
	public String getUrl() {
		return url;
	}
	
	protected void setUrl(String url) {
		this.url = url;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
	protected void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public HTTP_ACTION getHttpAction() {
		return httpAction;
	}

	protected void setHttpAction(HTTP_ACTION httpAction) {
		this.httpAction = httpAction;
	}
	
	/**
	 * Replaces any listener that has not yet been notified.
	 */
	public void setListener(OnRequestCompletedListener listener) {
		this.listener = listener;
	}
	
	// Notifies the listener once; it is cleared afterwards.
	public void executeListener(boolean success, Response response) {
		if(listener != null) {
			listener.requestCompleted(success, response);
			listener = null;
		}
	}
	
	public void preExecute() {
		
	}
	
	public void postExecute() {
		
	}
	
	public abstract void generateRequest();
	public abstract Response generateResponse();
	public abstract boolean shouldExecute();
	
}
