/*
 * Declares a single callback with no arguments, videoFinished.
 */
package com.w3i.offerwall.listeners;

public interface OnVideoStartedListener {
	
	public void videoFinished();
}
