/*
 * Declares the offer wall's server calls: creating and ending a session, fetching the featured
 * offer, saving an offer click, reading the device balance, redeeming currency, reporting an
 * action taken, and fetching history and qualified offers. Seven of these come in two forms, one
 * taking an OnTaskCompletedListener that is told when the call completes and one without it.
 * getHistory has only the listener form, and getQualifiedOffers takes a ProcessCompleteListener
 * with OfferDownloadParams. executePendingRequests and release complete the contract, and their
 * behaviour is left to implementations.
 */
package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.OfferDownloadParams;

public interface IServerRequestManager {
	
	public void createSession(OnTaskCompletedListener listener);
	
	public void getFeaturedOffer(Context context, OnTaskCompletedListener listener);
	
	public void saveOfferClick(Context context, OfferBasic offer, OnTaskCompletedListener listener);
	
	/**
	 * The showMessages flag selects whether the server's messages and violations are shown in a
	 * dialog.
	 */
	public void getDeviceBalance(Context context, W3iListener listener, OnTaskCompletedListener taskCompletedListener, boolean showMessages);
	
	/**
	 * showMessages plays the same role here as in getDeviceBalance.
	 */
	public void redeemCurrency(GetDeviceBalanceResponseData data, W3iListener listener, Context context, OnTaskCompletedListener taskCompletedListener, boolean showMessages);
	
	public void actionTaken(String impressionActionUrl, Context context, OnTaskCompletedListener listener);
	
	public void endSession(OnTaskCompletedListener listener);
	
	public void getHistory(Context context, OnTaskCompletedListener listener);
	
	public void getQualifiedOffers(Context context, OfferDownloadParams params, ProcessCompleteListener listener);

	public void release();

	public void createSession();

	public void endSession();

	public void getDeviceBalance(Context context, W3iListener w3iListener, boolean showMessages);

	public void redeemCurrency(GetDeviceBalanceResponseData data, W3iListener listener, Context context, boolean showMessages);

	public void actionTaken(String impressionActionUrl, Context context);

	public void getFeaturedOffer(Context context);

	public void saveOfferClick(Context context, OfferBasic selectedOffer);

	public void executePendingRequests();
}
