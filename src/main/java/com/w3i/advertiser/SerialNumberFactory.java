package com.w3i.advertiser;

import android.os.Build;

/**
 * Reads the hardware serial number.
 */
public class SerialNumberFactory {
	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		// Deprecated; on newer platform versions it returns "unknown" to apps.
		return Build.SERIAL;
	}
}
