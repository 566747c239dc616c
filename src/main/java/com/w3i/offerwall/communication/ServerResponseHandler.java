/*
 * Turns each raw server reply into a parsed object through JsonParserFactory, then passes the
 * result on to shared singleton managers, dialogs or the caller's listener. Session replies update
 * SessionManager, and offer and history replies fill OfferManager and HistoryManager. The currency
 * flow takes two calls: a balance reply starts a redeem request through ServerRequestManager, and
 * the redeem reply then reaches the caller's listener together with the earlier balance. Every
 * handler wraps its work in a catch-all that logs and drops the error, so a listener gets no call
 * when an exception is caught.
 */
package com.w3i.offerwall.communication;

import android.content.Context;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.CTAOfferClickResponseData;
import com.w3i.offerwall.business.DeviceHistoryResponseData;
import com.w3i.offerwall.business.GetCTAOffersResponseData;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.GetOfferHistoryResponseData;
import com.w3i.offerwall.business.GetQualifiedOffersResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.business.SaveOfferClickResponseData;
import com.w3i.offerwall.business.SessionResponseData;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.ItemManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.util.SessionLifecycleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The ServerResponseHandler class is an implementation of the  {@link IServerResponseHandler}
 * class. This class handles all responses from the W3i Service. In each method it will create the necessary
 * response object and process it correctly.
 */
class ServerResponseHandler implements IServerResponseHandler {

	/**
	 * Stores the parsed session only when both the parse result and its session are non-null, so a
	 * reply that fails to parse leaves the existing session state as it was.
	 */
	@Override
	public void handleCreateSession(Response response) {
		try {

			SessionResponseData sessionResponse = JsonParserFactory.getCreateSessionResponse(response.getResponse());

			if (sessionResponse != null && sessionResponse.getSession() != null) {
				SessionManager.setSessionResponse(sessionResponse);
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling CreateSession request.");
			e.printStackTrace();
		}
	}

	@Override
	public void handleEndSession(Response response) {
		// We don't care for the response; keep the id and end time for the next CreateSession, then
		// remove the session
		new SharedPreferenceManager().storePreviousSessionId(SessionManager.getSessionId());
		new SessionLifecycleHandler().isPausing();
		// The session is cleared only after its id has been read and saved by the line above.
		SessionManager.setSessionResponse(null);
	}

	/**
	 * Parses the available device balance, optionally shows the server messages and then
	 * requests redemption of that balance.
	 *
	 * @param response Response
	 * @param context Context
	 */
	@Override
	public void handleGetDeviceBalance(Response response, Context context, W3iListener currencyListener, boolean showMessages) {

		try {
			GetDeviceBalanceResponseData getDeviceBalance = JsonParserFactory.getAvailableDeviceBalance(response.getResponse());

			if (getDeviceBalance != null) {

				// With showMessages false no dialog appears here, and the same flag is passed on
				// so the redeem step stays silent too.
				if (showMessages) {

					DialogManager.getInstance().showMessagesDialog(context, getDeviceBalance.getMessages(), getDeviceBalance.getViolations());
				}

				// The whole parsed balance goes to the redeem request together with the same
				// listener, context and flag, and handleRedeemCurrency receives them back. A null
				// parse result ends the chain here, so no redeem is sent.
				ServerRequestManager.getInstance().redeemCurrency(getDeviceBalance, currencyListener, context, showMessages);
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling GetDeviceBalance request.");
			e.printStackTrace();
		}
	}

	/**
	 * handleGetHistory parses the response of the GetHistory request and updates the History Manager
	 * with the items received.
	 * @param response - the response of the GetHistory request
	 */
	@Override
	public void handleGetHistory(Response response) {

		try {
			HistoryManager historyManager = HistoryManager.getInstance();

			DeviceHistoryResponseData historyData;
			// This inner catch handles only ClassCastException. Any other exception reaches the
			// outer catch, and both just log.
			try {
				historyData = JsonParserFactory.getDeviceHistory(response.getResponse());
				if (historyData != null) {

					// Items are appended to the shared HistoryManager. Nothing here clears it
					// first, so repeated replies add up.
					for (GetOfferHistoryResponseData history: historyData.getOfferHistories()) {
						historyManager.add(history);
					}

					// Records the server's total count, which can be larger than the number of
					// items added from this reply.
					historyManager.setMaxItemsAvailable(historyData.getTotalOfferCount());
				}
			} catch (ClassCastException e) {
				Log.e("Exception caught in Reward HistroyActivity:" + e);
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling GetHistory request.");
			e.printStackTrace();
		}
	}

	@Override
	public void handleGetFeaturedOffer(Response response, Context context) {
		try {
			GetFeaturedOfferResponseData getFeaturedOfferResponse = JsonParserFactory.getFeaturedOffer(response.getResponse());

			if (getFeaturedOfferResponse != null) {

				OfferFull featuredData = getFeaturedOfferResponse.getOfferFull();

				// The messages dialog is shown whenever parsing succeeds, even when there is no
				// offer to display.
				DialogManager.getInstance().showMessagesDialog(context, getFeaturedOfferResponse.getMessages(), getFeaturedOfferResponse.getViolations());

				if (featuredData == null) {
					Log.e("No featured offer data to display!");

				} else {
					// The offer's currencies replace the selected-currency list and the default
					// index is selected before the featured dialog is opened.
					SelectedCurrencyManager currencyManager = SelectedCurrencyManager.getInstance();
					currencyManager.setCurrencies(featuredData.getPublisherCurrencies());
					currencyManager.setSelectedCurrencyIndex(currencyManager.getDefaultCurrencyIndex());

					DialogManager.getInstance().showFeaturedOfferDialog(context, getFeaturedOfferResponse);
				}
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling GetFeaturedOffer request.");
			e.printStackTrace();
		}
	}

	/**
	 * Display the offers to the user. This method creates the offer registrations and then sets them in
	 * the OfferManager. This will callback on the "onUpdate" method of all registered OfferManager listeners.
	 *
	 * @param response Response; the response received from the GetOffers request
	 * @param context Context; the context from which to display the dialog
	 */
	@Override
	public void handleGetQualifiedOffers(Response response, Context context) {

		try {
			GetQualifiedOffersResponseData getQualifiedOffersResponse = JsonParserFactory.getQualifiedOffers(response.getResponse());
			Log.d("In GetQualifiedOffersTask.getQualifiedOfferData");

			if (getQualifiedOffersResponse != null) {

				for (OfferBasic offer : getQualifiedOffersResponse.getOffers()) {
					Log.d("OfferWallActivity: Offer:" + offer.getDisplayName());
				}

				DialogManager.getInstance().showMessagesDialog(context, getQualifiedOffersResponse.getMessages(), getQualifiedOffersResponse.getViolations());

				// The maximum is set before the page's offers are appended to the shared
				// OfferManager.
				ItemManager<OfferBasic> manager = OfferManager.getInstance();
				int max = 0;

				// A total that is not an integer, for example "abc", is logged and the maximum
				// stays 0.
				try {
					max = Integer.parseInt(getQualifiedOffersResponse.getTotalOfferCount());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				manager.setMaxItemsAvailable(max);

				for (OfferBasic offer : getQualifiedOffersResponse.getOffers()) {
					manager.add(offer);
				}

				// Only the first offer's currencies feed the selected-currency list. An empty page
				// leaves that list unchanged and logs an error.
				if (getQualifiedOffersResponse.getOffers().size() > 0) {

					List<PublisherCurrency> currencies = getQualifiedOffersResponse.getOffers().get(0).getPublisherCurrencies();

					SelectedCurrencyManager.getInstance().setCurrencies(currencies);

					for (PublisherCurrency currency : currencies) {
						Log.d("Currency: " + currency.getDisplayName());
					}
				} else {
					Log.e("No publisher currencies found.");
				}
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling GetQualifiedOffers request.");
			e.printStackTrace();
		}
	}

	@Override
	public void handleRedeemCurrency(Response response, Context context, W3iListener currencyListener, GetDeviceBalanceResponseData getDeviceBalance, boolean showMessages) {
		try {
			RedeemDeviceBalanceResponseData redeemDeviceBalanceResponse = JsonParserFactory.getRedeemDeviceBalance(response.getResponse());

			if (redeemDeviceBalanceResponse != null) {

				if (showMessages) {
					DialogManager.getInstance().showMessagesDialog(context, redeemDeviceBalanceResponse.getMessages(), redeemDeviceBalanceResponse.getViolations());
				}

				// The listener type picks the callback, checked in this order: W3iCurrencyListener
				// gets only the balances, and W3iCurrencyListenerV2 also gets the receipt id. Any
				// other listener, or null, gets nothing. The balances come from the earlier
				// balance reply passed in, not from the redeem reply.
				if(currencyListener instanceof W3iCurrencyListener) {
					((W3iCurrencyListener)currencyListener).onRedeem(getDeviceBalance.getBalances());
				} else if(currencyListener instanceof W3iCurrencyListenerV2) {
					((W3iCurrencyListenerV2)currencyListener).onRedeem(redeemDeviceBalanceResponse.getReceiptId(), getDeviceBalance.getBalances());
				}
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling RedeemCurrency request.");
			e.printStackTrace();
		}
	}

	@Override
	public void handleSaveOfferClick(Context context, Response response, long offerId) {
		try {
			SaveOfferClickResponseData saveOfferClickResponse = JsonParserFactory.getSaveOfferClick(response.getResponse());

			if (saveOfferClickResponse != null) {

				// Unlike the other handlers, the dialog opens only when there is at least one
				// message or violation.
				if (!saveOfferClickResponse.getMessages().isEmpty() || !saveOfferClickResponse.getViolations().isEmpty()) {
					DialogManager.getInstance().showMessagesDialog(context, saveOfferClickResponse.getMessages(), saveOfferClickResponse.getViolations());
				}

				// A video URL longer than one character marks a video offer, which plays only if
				// the action URL is also longer than one character. Otherwise nothing is started.
				// Without such a video URL, the redirect URL is used as a market package name.
				if (saveOfferClickResponse.getVideoUrl() != null && saveOfferClickResponse.getVideoUrl().length() > 1) {

					if (saveOfferClickResponse.getActionUrl() != null && saveOfferClickResponse.getActionUrl().length() > 1) {
						// Play the complex video offer

						ActivityManager activityManager = new ActivityManager();
						// Starts from the context held by PublisherSharedDataManager, not the
						// context parameter. The same holds for the market move below.
						activityManager.startComplexVideoOfferActivity(PublisherSharedDataManager.getContext(), saveOfferClickResponse.getVideoUrl(), saveOfferClickResponse.getActionUrl(), offerId);
					}

				} else {

					String packageNameForMarket = saveOfferClickResponse.getRedirectURL();

					if (packageNameForMarket != null) {

						ActivityManager activityManager = new ActivityManager();
						activityManager.moveToMarket(PublisherSharedDataManager.getContext(), packageNameForMarket);
					} else {
						Log.e("SaveOfferClick response: redirectURL is null");
					}
				}
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling SaveOfferClick request.");
			e.printStackTrace();
		}
	}

	/**
	 * Ignores both the response and the context and only logs.
	 */
	@Override
	public void handleActionTaken(Response response, Context context) {
		try {
			Log.d("Action Taken is success");
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling ActionTaken request.");
			e.printStackTrace();
		}
	}

	/**
	 * Calls the listener with false and null when the response or its body is null, the parse
	 * fails, or the offer list is null or empty. Otherwise it calls it with true and the list. If
	 * an exception is thrown, the listener is not called.
	 */
	public void handleGetCTAOffers(Response response,
								  	OnGetCTAOffersCompletedListener listener) {
		try {
			if (response == null || response.getResponse() == null) {
				listener.onCompletion(false, null);
			} else {

				GetCTAOffersResponseData responseData = JsonParserFactory.getCTAOffers(response.getResponse());

				if (responseData == null) {
					listener.onCompletion(false, null);
				} else {
					ArrayList<CTAOffer> offers = responseData.getOffers();

					if (offers == null || offers.size() == 0) {
						listener.onCompletion(false, null);
					} else {
						listener.onCompletion(true, offers);
					}
				}
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling GetCTAOffers request.");
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once when the listener is null. Otherwise the listener gets the parsed redirect
	 * URL, or null when the response, its body or the parse result is missing. When an exception
	 * is caught it is logged and the listener gets no call.
	 */
	public void handleCTAOfferClick(Response response,
									OnTaskCompletedListener listener) {

		if (listener == null) return;

		try {
			if (response == null || response.getResponse() == null) {
				listener.onTaskCompleted(null);
				return;
			}

			CTAOfferClickResponseData responseData = JsonParserFactory.getCTAOfferClick(response.getResponse());

			if (responseData != null) {
				listener.onTaskCompleted(responseData.getRedirectUrl());
			} else {
				listener.onTaskCompleted(null);
			}
		} catch (Exception e) {
			Log.d("ServerResponseHandler: Unexpected exception caught while handling CTAOfferClick request.");
			e.printStackTrace();
		}
	}
}
