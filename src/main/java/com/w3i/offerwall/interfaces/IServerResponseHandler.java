/*
 * Declares one handler for each of the nine request kinds in IServerRequestManager, and every
 * handler receives that call's Response. Calls tied to a screen also receive a Context. The
 * balance and redeem handlers also take the W3iListener and a showErrors flag, which corresponds
 * to the showMessages flag on the request side.
 */
package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;

public interface IServerResponseHandler {
	
	public void handleCreateSession(Response response);
	
	public void handleGetFeaturedOffer(Response response, Context context);
	
	public void handleSaveOfferClick(Context context, Response response, long offerId);
	
	public void handleGetDeviceBalance(Response response, Context context, W3iListener listener, boolean showErrors);
	
	public void handleRedeemCurrency(Response response, Context context, W3iListener listener, GetDeviceBalanceResponseData data, boolean showErrors);
	
	public void handleActionTaken(Response response, Context context);
	
	public void handleEndSession(Response response);
	
	public void handleGetHistory(Response response);
	
	public void handleGetQualifiedOffers(Response response, Context context);
}
