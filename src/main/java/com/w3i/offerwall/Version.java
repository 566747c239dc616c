package com.w3i.offerwall;

/**
 * The version of the SDK.
 *
 */
public class Version {
	/**
	 * Returned verbatim by getSdkVersion.
	 */
	private static final String VERSION = "1.1.0";

	public static String getSdkVersion() {
		return VERSION;
	}
}
