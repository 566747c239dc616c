/*
 * Reads and writes a few offerwall values in one private preferences file: the previous session
 * id, a cached balance response, the previous session end time and the selected currency name.
 * Each store or clear call opens an editor and commits one key. Getters supply a default when the
 * key is absent.
 */
package com.w3i.offerwall.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
	
	private static final String sharedPrefsIdentifier = "com.w3i.publisher";
	// keys
	private static final String PREVIOUS_SESSION_ID = "PreviousSessionId";

	private static final String AVAILABLE_BALANCE_RESPONSE = "AvailableBalanceResponse";

	private static final String PREVIOUS_SESSION_END_TIME = "PreviousSessionEndTime";

	private static final String SELECTED_CURRENCY_NAME = "SelectedCurrencyName";

	private final SharedPreferences sharedPreferences;

	public SharedPreferenceManager() {
		// The context is dereferenced at once, so PublisherSharedDataManager must hold a context
		// before any instance is built.
		sharedPreferences = PublisherSharedDataManager.getContext()
				.getSharedPreferences(sharedPrefsIdentifier,
						Context.MODE_PRIVATE);
	}

    @SuppressLint("CommitPrefEdits")
	public void storePreviousSessionId(long id) {
		// commit() writes synchronously on the calling thread, unlike apply(), so the value is on
		// disk when this returns.
		sharedPreferences.edit().putLong(PREVIOUS_SESSION_ID, id)
				.commit();
	}

	public long getPreviousSessionId() {
		// An absent key yields NO_PREVIOUS_SESSION_ID, which SessionManager.hasPreviousSessionId
		// tests for.
		return sharedPreferences.getLong(PREVIOUS_SESSION_ID, SessionManager.NO_PREVIOUS_SESSION_ID);
	}

    @SuppressLint("CommitPrefEdits")
	public void storeAvailableBalanceResponse(String response) {
		sharedPreferences.edit().putString(AVAILABLE_BALANCE_RESPONSE, response)
				.commit();
	}

	public String getAvailableBalanceResponse() {
		return sharedPreferences.getString(
				AVAILABLE_BALANCE_RESPONSE, null);
	}
	
	@SuppressLint("CommitPrefEdits")
	public void storePreviousSessionEndTime(String UtcDateTime) {
		sharedPreferences.edit().putString(PREVIOUS_SESSION_END_TIME, UtcDateTime)
				.commit();
	}

	public String getPreviousSessionEndTime() {
		String response = sharedPreferences.getString(
				PREVIOUS_SESSION_END_TIME, null);
		// Example: a stored "12345" is returned as "/Date(12345)/"; nothing stored returns null,
		// which hasPreviousSessionEndTime relies on.
		if (response != null) // wrap the stored timestamp in the /Date(UtcTimeStamp)/ format
			response = "/Date(" + response + ")/";
		
		return response;
	}
	
	public boolean hasPreviousSessionEndTime(){
		return getPreviousSessionEndTime() != null;
	}

	@SuppressLint("CommitPrefEdits")
	public void clearStoredDeviceBalance() {
		sharedPreferences.edit().remove(AVAILABLE_BALANCE_RESPONSE).commit();

	}
	/**
	 * Returns the selected currency name from Shared Preferences, or an empty string if none is stored.
	 * @return - currencyName
	 */
	public String getSelectedCurrencyName(){
		return sharedPreferences.getString(SELECTED_CURRENCY_NAME, "");
	}

    @SuppressLint("CommitPrefEdits")
	public void storeSelectedCurrencyName(String currencyName) {
		sharedPreferences.edit()
		.putString(SELECTED_CURRENCY_NAME, currencyName).commit();
	}

	public void clearSelectedCurrencyName() {
		sharedPreferences.edit().remove(SELECTED_CURRENCY_NAME).commit();
	}
	
	public boolean hasSelectedCurrencyName(){
		// A null default is used here rather than "" so that a stored empty string still counts as
		// present, a case getSelectedCurrencyName alone cannot tell apart from absence.
		return sharedPreferences.getString(SELECTED_CURRENCY_NAME, null) != null;
	}
	
}
