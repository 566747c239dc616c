/*
 * Gson target; getRedirectUrl returns null when the reply has no RedirectUrl key.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to CTAOfferClick.
 */
public class CTAOfferClickResponseData {

	@SerializedName("RedirectUrl")
	private String redirectUrl = null;

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
