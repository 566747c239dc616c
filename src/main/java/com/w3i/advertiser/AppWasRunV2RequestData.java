/*
 * Gson body for AppWasRunV2, which adds the install referral values to the app id, identifiers and
 * flags. Unlike the first-generation body, IsHacked is a real boolean here.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.JsonRequestConstants.AndroidMarketInputs;
import com.w3i.common.JsonRequestConstants.AppWasRunV2;
import com.w3i.common.UDIDs;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the AppWasRunV2 call.
 */
public class AppWasRunV2RequestData {
	@SerializedName("AppId")
	private int appId;

	@SerializedName("UDIDs")
	private UDIDs udids;

	@SerializedName("IsHacked")
	private boolean isHacked;

	@SerializedName("IsFirstRun")
	private boolean isFirstRun;

	/**
	 * Stays null until setInputs builds it.
	 */
	@SerializedName("AndroidMarketReferralInputs")
	private Map<String, String> inputs;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setIsHacked(boolean isHacked) {
		this.isHacked = isHacked;
	}

	public void setIsFirstRun(boolean isFirstRun) {
		this.isFirstRun = isFirstRun;
	}

	/**
	 * Takes the utm referral parameters and sends them under their server names (utm_campaign as Campaign, ...).
	 */
	public void setInputs(Map<String, String> referralParams) {
		// Each pair maps a utm key from the referrer to the key the server expects, so the five
		// referrer keys are renamed on the way out.
		String[][] names = { { AndroidMarketInputs.CAMPAIGN, AppWasRunV2.CAMPAIGN }, { AndroidMarketInputs.CONTENT, AppWasRunV2.CONTENT },
				{ AndroidMarketInputs.SOURCE, AppWasRunV2.SOURCE }, { AndroidMarketInputs.MEDIUM, AppWasRunV2.MEDIUM },
				{ AndroidMarketInputs.TERM, AppWasRunV2.TERM } };
		// A fresh map on each call, so calling setInputs again replaces the earlier values instead
		// of merging them.
		inputs = new HashMap<String, String>();
		for (String[] name : names) {
			// Only keys present are copied; a map holding just the source key yields a one-entry
			// map under AppWasRunV2.SOURCE. referralParams must not be null, and
			// ReferralReceiver.retrieveReferralParams returns null when nothing is stored.
			if (referralParams.containsKey(name[0])) {
				inputs.put(name[1], referralParams.get(name[0]));
			}
		}
	}
}
