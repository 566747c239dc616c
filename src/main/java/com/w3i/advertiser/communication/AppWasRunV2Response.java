package com.w3i.advertiser.communication;

import com.google.gson.Gson;
import com.w3i.advertiser.AppWasRunV2ResponseData;
import com.w3i.common.Log;
import com.w3i.common.Response;

/**
 * Response of AppWasRunV2, parsed into AppWasRunV2ResponseData.
 */
public class AppWasRunV2Response extends Response {

	/**
	 * @return the parsed body, or null when there is none or it is not JSON.
	 */
	public Object getResponseObject() {
		try {
			// Gson returns null for a null or empty body and throws on malformed JSON; both end as
			// null here.
			return new Gson().fromJson(getResponse(), AppWasRunV2ResponseData.class);
		} catch (Exception e) {
			Log.d("AppWasRunV2Response: response could not be parsed: " + getResponse());
			return null;
		}
	}
}
