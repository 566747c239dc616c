/*
 * Builds the JSON bodies for the AppWasRun, AppWasRunV2 and ActionTaken requests. Each builder
 * fills a request-data object with the device's UDID collection, an ID and a hacked flag, then
 * serialises it with Gson. Every builder reads its context from AdvertiserSharedData, so
 * setContext must run first. Each one returns null when any step throws.
 */
package com.w3i.advertiser;

import com.google.gson.Gson;
import com.w3i.common.Log;

import java.util.Map;

public class AdvertiserJsonRequestManager extends JsonRequestManager {
	public AdvertiserJsonRequestManager(Device device) {
		super(device);
	}
	public String getAppWasRunRequestBody(int appID) {
		try {
			Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
			SharedPreferenceManager spm = new SharedPreferenceManager(AdvertiserSharedData.getContext());
			AppWasRunRequestData appWasRunData = new AppWasRunRequestData();
			appWasRunData.setUdids(generateUdidJsonCollection());
			appWasRunData.setAppId(appID);
			appWasRunData.setIsHacked(device.isHackedAsString());
			// The first-run flag is read from the preferences that the request paths set to false
			// after a successful response.
			appWasRunData.setFirstRun(spm.isFirstRun());
			return new Gson().toJson(appWasRunData);
		} catch (Exception e) {
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunRequestBody().");
			e.printStackTrace();
			return null;
		}
	}

	public String getAppWasRunV2RequestBody(int appID) {
		try {
			Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
			SharedPreferenceManager spm = new SharedPreferenceManager(AdvertiserSharedData.getContext());
			// Stored referral parameters become the request's inputs; when none are stored,
			// setInputs is not called and the field keeps its default.
			Map<String,String> androidMarketInputs = ReferralReceiver.retrieveReferralParams(AdvertiserSharedData.getContext());
			AppWasRunV2RequestData request = new AppWasRunV2RequestData();
			request.setUdids(generateUdidJsonCollection());
			request.setAppId(appID);
			// Unlike the V1 body, V2 sends the hacked flag as a boolean rather than its string
			// form.
			request.setIsHacked(device.isHacked());
			request.setIsFirstRun(spm.isFirstRun());
			if (androidMarketInputs != null) {
				request.setInputs(androidMarketInputs);
			}
			return new Gson().toJson(request);
		} catch (Exception e) {
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getAppWasRunV2RequestBody().");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null if building fails.
	 */
	public String getActionTakenRequestBody(int actionId) {
		try{
			Device device = DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext());
			ActionTakenRequestData request = new ActionTakenRequestData();
			request.setUdids(generateUdidJsonCollection());
			request.setActionId(actionId);
			// ActionTaken carries no first-run flag, only the UDIDs, the action ID and the hacked
			// string.
			request.setIsHacked(device.isHackedAsString());
			return new Gson().toJson(request);
		} catch (Exception e) {
			Log.d("AdvertiserJsonRequestManager: Unexpected exception caught in getActionTakenBody().");
			e.printStackTrace();
		}
		return null;
	}

}
