/*
 * Holds the outcome of an HTTP call: status code, status text, source URL and the body read into a
 * String. The stream-taking constructor drains the body at once, while responseType still has its
 * STRING default.
 */
package com.w3i.common;

import java.io.InputStream;
import java.util.Scanner;

public class Response {
	
	public enum TYPE {STRING, OTHER};
	
	private String response = null;
	private int statusCode;
	private String url = null;
	private TYPE responseType = TYPE.STRING;
	private String status = "Unknown";
	
	public Response() {}
	
	/**
	 * The stream is read to its end and closed here, since Scanner.close closes its source, so the
	 * caller cannot read it again.
	 */
	public Response(int statusCode, String status, InputStream response) {
		this.statusCode = statusCode;
		this.status = status;
		this.setResponse(response);
	}

	public String getResponse() {
		return response;
	}
	
	// Joins all lines of the stream without separators; null stream gives null.
	private String convertInputStreamToString(InputStream response) {
		if(response != null) {
			String val = "";
			Scanner s = new Scanner(response);
			while(s.hasNext()) {
				val = val + s.nextLine();
			}
			s.close();
			return val;
		}
		return null;
	}
	
	public void setResponse(InputStream response) {
		// With responseType set to OTHER, the stream is ignored and any earlier response text
		// stays as it was.
		if(responseType == TYPE.STRING) {
			this.response = convertInputStreamToString(response);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}

	protected void setResponseType(TYPE responseType) {
		this.responseType = responseType;
	}
	
	protected TYPE getResponseType() {
		return responseType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
