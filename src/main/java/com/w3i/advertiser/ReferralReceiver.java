/*
 * Turns the install referrer broadcast into key/value pairs and keeps only the five utm keys in a
 * private SharedPreferences file. retrieveReferralParams reads them back and removeReferralParams
 * wipes the file. A later broadcast overwrites only the keys it carries and leaves the rest
 * stored.
 */
package com.w3i.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.w3i.common.JsonRequestConstants;
import com.w3i.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the utm parameters of the install referrer broadcast until AppWasRunV2 has sent them.
 */
public class ReferralReceiver extends BroadcastReceiver {
	private static final String PREFS_FILE_NAME = "com.w3i.referral";
	private static final String[] UTM_PARAMS = { JsonRequestConstants.AndroidMarketInputs.SOURCE,
			JsonRequestConstants.AndroidMarketInputs.MEDIUM, JsonRequestConstants.AndroidMarketInputs.TERM,
			JsonRequestConstants.AndroidMarketInputs.CONTENT, JsonRequestConstants.AndroidMarketInputs.CAMPAIGN };

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast action is ignored and stores nothing.
		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			return;
		}
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		try {
			// The whole string is decoded before it is split, so encoded separators count:
			// "utm_source%3Dabc%26utm_medium%3Dcpc" becomes "utm_source=abc&utm_medium=cpc", which
			// gives two pairs.
			referrer = URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("ReferralReceiver: referrer could not be decoded", e);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String param : referrer.split("&")) {
			// The limit of 2 keeps later '=' in the value, so "a=b=c" gives key a and value "b=c".
			// Parts with no '=' are dropped, and for a repeated key the last value wins.
			String[] pair = param.split("=", 2);
			if (pair.length == 2) {
				params.put(pair[0], pair[1]);
			}
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		// Keys other than the five utm names are parsed but never stored.
		for (String name : UTM_PARAMS) {
			if (params.containsKey(name)) {
				editor.putString(name, params.get(name));
			}
		}
		// commit writes synchronously, so the values are on disk before the log line runs.
		editor.commit();
		Log.i("ReferralReceiver: stored referrer " + referrer);
	}

	/**
	 * @return the stored utm parameters, or null when none are stored.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		for (String name : UTM_PARAMS) {
			String value = storage.getString(name, null);
			if (value != null) {
				params.put(name, value);
			}
		}
		// Returns null rather than an empty map, so callers must check for null before passing the
		// result on.
		return params.isEmpty() ? null : params;
	}

	public static void removeReferralParams(Context context) {
		// clear removes every key in this file, not just the utm ones.
		context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
