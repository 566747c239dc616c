package com.w3i.offerwall.util;

import com.w3i.offerwall.manager.SharedPreferenceManager;

/**
 * SessionLifecycleHandler class used to track the time when the app move to
 * background
 */
public class SessionLifecycleHandler {

	/**
	 * Nothing is recorded on resume; only the pause time is kept.
	 */
	public void isResuming() {

	}

	public void isPausing() {
		// store the time while the app is pausing
		String utcDateTime = Utilities.getDateTimeUtcAsString();
		// A new manager is made on every pause, so nothing is cached between calls.
		SharedPreferenceManager spm = new SharedPreferenceManager();
		spm.storePreviousSessionEndTime(utcDateTime);
	}

}
