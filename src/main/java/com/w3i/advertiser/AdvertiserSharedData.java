/*
 * Static state shared by the advertiser classes: the context and listener every request path
 * reads, plus the last appWasRun body and reply. Only the context and listener are volatile, so
 * only writes to them are guaranteed visible across threads.
 */
package com.w3i.advertiser;

import android.content.Context;

public class AdvertiserSharedData {
	private static volatile Context contextInstance;
	private static volatile W3iAdvertiser listenerInstance;
	private static String _request;
	private static String _response;

	public static Context getContext() {
		return contextInstance;
	}
	public static void setContext(Context context) {
		contextInstance = context;
	}
	protected static W3iAdvertiser getListener() {
		return listenerInstance;
	}
	protected static void setListener(W3iAdvertiser listener) {
		listenerInstance = listener;
	}
	protected static String getRequest() {
		return _request;
	}
	protected static String getResponse() {
		return _response;
	}
	protected static void setRequest(String request) {
		_request = request;
	}
	protected static void setResponse(String response) {
		_response = response;
	}
}
