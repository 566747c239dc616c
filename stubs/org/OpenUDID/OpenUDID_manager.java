// Stand-in for the OpenUDID library's OpenUDID_manager (an open shared device-id scheme, not served by Maven Central),
// written from its callers: sync() makes the device id once (random 64 bits in hex, kept in the app's preferences) and
// then returns it; there is no sharing of the id between apps here.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
	private static final String PREFS_FILE = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String openUDID = null;

	/**
	 * Finishes before returning; the real library can finish later, asynchronously.
	 */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		openUDID = prefs.getString(KEY, null);
		if (openUDID == null) {
			openUDID = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(KEY, openUDID).commit();
		}
	}

	public static synchronized boolean isInitialized() {
		return openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
