package com.w3i.common;

/**
 * Called once per request; response is null when the request failed with an IO error or was not executed.
 */
public interface OnRequestCompletedListener {
	/**
	 * Check response for null before use: IO failures and requests not executed give none.
	 */
	public void requestCompleted(boolean succeeded, Response response);
}
