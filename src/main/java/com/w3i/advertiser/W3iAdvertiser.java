package com.w3i.advertiser;

/**
 * Listener an application gives to W3iConnect to learn whether an advertiser call succeeded.
 */
public interface W3iAdvertiser {
	/**
	 * Reports only success or failure; no response data is passed.
	 */
	public void onActionComplete(boolean success);
}
