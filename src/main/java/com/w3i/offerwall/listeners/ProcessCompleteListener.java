package com.w3i.offerwall.listeners;

/**
 * Outcome of a download started by the offer wall.
 */
public interface ProcessCompleteListener {
	/**
	 * OfferwallLayout dismisses its progress dialog in both callbacks and refreshes only on
	 * success.
	 */
	public void onSuccess();

	public void onFailure();
}
