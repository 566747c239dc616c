package com.w3i.offerwall.util;

/**
 * Helper class
 */
public class Utilities {
	/**
	 * Get the current time in milliseconds since the epoch (UTC)
	 * 
	 * @return the time as a string
	 */
	public static String getDateTimeUtcAsString() {
		// Concatenating with the empty string turns the long into its decimal text, for example
		// 1700000000000 becomes "1700000000000".
		return "" + System.currentTimeMillis();
	}
}
