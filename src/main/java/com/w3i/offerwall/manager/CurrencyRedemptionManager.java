package com.w3i.offerwall.manager;

import com.google.gson.Gson;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;

/**
 * Keeps the last device balance reply in the publisher preferences, so its BalanceDateTime can be
 * sent with the next balance and redeem requests.
 */
public class CurrencyRedemptionManager {
	private final SharedPreferenceManager spm = new SharedPreferenceManager();

	public void setDeviceBalance(GetDeviceBalanceResponseData balance) {
		// Stored as Gson JSON, so getBalanceDateTime can read it back into the same class.
		spm.storeAvailableBalanceResponse(new Gson().toJson(balance));
	}

	/**
	 * Null when no balance was stored yet.
	 */
	public String getBalanceDateTime() {
		String json = spm.getAvailableBalanceResponse();
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, GetDeviceBalanceResponseData.class).getBalanceDateTime();
	}
}
