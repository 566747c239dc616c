/*
 * Callback that reports whether the request succeeded, with the resulting CTAOffer list.
 */
package com.w3i.offerwall.listeners;

import com.w3i.offerwall.business.CTAOffer;

import java.util.ArrayList;

public interface OnGetCTAOffersCompletedListener {
	
	public void onCompletion(boolean requestSucceeded, ArrayList<CTAOffer> ctaOffers);
}
