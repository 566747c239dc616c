package com.w3i.offerwall;

/**
 * Create the on click listener of the user on rate/upgrade call.
 *
 */
public interface W3iClickListener {
	
	/**
	 * true means the user was sent to the Market page of the app
	 * and false means the dialog was dismissed without going to the Market
	 * @param isRedirected
	 */
	void onClick (boolean isRedirected);
}
