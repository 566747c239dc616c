/*
 * Builds the JSON request bodies sent to the server, serialising request data objects with Gson.
 * Most builders come in pairs: an overload without a session id reads the current id from
 * SessionManager and delegates to the explicit overload. Each builder fills one request object,
 * usually wrapping the id in a Session through getSession. If anything throws, it logs and returns
 * null, so null means no request could be built. The balance builders also read and store balance
 * timestamps through CurrencyRedemptionManager, which ties a redemption request to the balance
 * fetched before it.
 */
package com.w3i.offerwall.manager;

import com.google.gson.Gson;
import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.JsonRequestManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.Version;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.CTAOfferClickRequestData;
import com.w3i.offerwall.business.CreateSessionRequestData;
import com.w3i.offerwall.business.EndSessionRequestData;
import com.w3i.offerwall.business.GetCTAOffersRequestData;
import com.w3i.offerwall.business.GetDeviceBalanceRequestData;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferRequestData;
import com.w3i.offerwall.business.GetHistoryRequestData;
import com.w3i.offerwall.business.GetQualifiedOffersRequestData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.RedeemDeviceBalanceRequestData;
import com.w3i.offerwall.business.SaveOfferClickRequestData;
import com.w3i.offerwall.business.Session;
import com.w3i.offerwall.enums.SortOrder;

import java.util.Date;

public class PublisherJsonRequestManager extends JsonRequestManager {

    /**
     * The device info comes from the context held by PublisherSharedDataManager, so that context
     * must be set before this class is constructed.
     */
    public PublisherJsonRequestManager() {
        // Include the context in device info
        super(DeviceManager.getDeviceInstance(PublisherSharedDataManager.getContext()));
    }

    public String getEndSessionRequest() {
        return getEndSessionRequest(SessionManager.getSessionId());
    }

    /**
     * Returns null unless SessionManager reports a session; the check is on the current session
     * even when a different id is passed in.
     */
    public String getEndSessionRequest(long sessionId) {
        EndSessionRequestData sessionData = null;
        
        String deviceJsonData = null;

        try {
            if (SessionManager.hasSession()) {
                sessionData = new EndSessionRequestData();
                sessionData.setSessionID(sessionId);
                
                deviceJsonData = new Gson().toJson(sessionData);
            }
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getEndSessionRequest()");
            ex.printStackTrace();
        }

        return deviceJsonData;
    }

    public String getCreateSessionRequest() {        
        long appId = PublisherSharedDataManager.getAppId();
        String pubUserId = PublisherSharedDataManager.getPublisherUserId();

        return getCreateSessionRequest(appId, pubUserId);
    }

    /**
     * The body is built from device details, network state, the SDK version, the app id and the
     * publisher user id. The previous session id and previous end time are set only when they were
     * recorded, and are otherwise left unset.
     */
    public String getCreateSessionRequest(long appId, String pubUserId) {
        String deviceJsonData = null;

        try {
            // Reads the stored end time of the previous session.
            SharedPreferenceManager spm = new SharedPreferenceManager();
            NetworkConnectionManager ncm = NetworkConnectionManager.getInstance(PublisherSharedDataManager.getContext());
            Device device = getDevice();

            CreateSessionRequestData createSessionRequest = new CreateSessionRequestData();
            // The device identifiers are collected by the base class.
            createSessionRequest.setUdids(generateUdidJsonCollection());
            createSessionRequest.setDeviceGenerationInfo(device.getDeviceName());
            createSessionRequest.setOsVersion(device.getOsVersion());
            createSessionRequest.setOnCellular(ncm.isOnCellular());
            createSessionRequest.setHacked(device.isHacked());
            createSessionRequest.setUsingSDK(device.isUsingSdk());            
            createSessionRequest.setPublisherSDKVersion(Version.getSdkVersion());            
            createSessionRequest.setAppId(appId);            
            createSessionRequest.setPublisherUserId(pubUserId); 
            
            if (SessionManager.hasPreviousSessionId()) {
                createSessionRequest.setPreviousSessionId(SessionManager.getPreviousSessionId());                
            }
            
            if (spm.hasPreviousSessionEndTime()) {
                createSessionRequest.setPreviousSessionEndTime(spm.getPreviousSessionEndTime());
            }
                        
            deviceJsonData = new Gson().toJson(createSessionRequest);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCreateSessionRequest()");
            ex.printStackTrace();
            deviceJsonData = null;
        }

        return deviceJsonData;
    }

    public static String getAvailableDeviceBalanceRequest() {
        return getAvailableDeviceBalanceRequest(SessionManager.getSessionId());
    }

    /**
     * Sends the current device time in Date.toString form, which uses the default time zone,
     * together with the balance time stored from the last balance or redemption.
     */
    public static String getAvailableDeviceBalanceRequest(long sessionId) {
        String jsonRequest = null;

        try {
            // Attempt to recover the previous date time for balance
            CurrencyRedemptionManager crm = new CurrencyRedemptionManager();
            String prevDateTime = crm.getBalanceDateTime();

            GetDeviceBalanceRequestData getDeviceBalanceRequest = new GetDeviceBalanceRequestData();
            getDeviceBalanceRequest.setSession(getSession(sessionId));
            getDeviceBalanceRequest.setBalanceDateTime(new Date().toString());
            getDeviceBalanceRequest.setPreviousBalanceDateTime(prevDateTime);

            jsonRequest = new Gson().toJson(getDeviceBalanceRequest);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getAvailableDeviceBalanceRequest()");
            ex.printStackTrace();
            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Builds a Session holding nothing but the id; all request types share this wrapper.
     */
    private static Session getSession(long sessionId) {
        Session session = new Session();
        session.setSessionId(sessionId);

        return session;
    }

    public String getRedeemCurrencyRequest() {
        return getRedeemCurrencyRequest(SessionManager.getSessionId());
    }

    public String getRedeemCurrencyRequest(long sessionId) {
        // A null balance makes the redemption reuse whatever balance time was stored earlier.
        return getRedeemCurrencyRequest(null, sessionId);
    }

    public String getRedeemCurrencyRequest(GetDeviceBalanceResponseData getDeviceBalance) {
        return getRedeemCurrencyRequest(getDeviceBalance, SessionManager.getSessionId());
    }

    /**
     * The order matters: a given balance response is stored first, so the time read right after it
     * comes from that response. Without a balance response, the time saved from an earlier one is
     * used.
     */
    public String getRedeemCurrencyRequest(GetDeviceBalanceResponseData getDeviceBalance, long sessionId) {
        String requestJson = null;

        try {
            // Attempt to recover the previous date time for balance
            CurrencyRedemptionManager crm = new CurrencyRedemptionManager();

            if (getDeviceBalance != null) {
                // If the new device balance is given save it for the next redeemption
                crm.setDeviceBalance(getDeviceBalance);
            }

            // Recover the previous balance/redemption date and time
            String prevDateTime = crm.getBalanceDateTime();

            // Generate the actual redeem request
            RedeemDeviceBalanceRequestData redeemDeviceBalanceRequest = new RedeemDeviceBalanceRequestData();
            redeemDeviceBalanceRequest.setSession(getSession(sessionId));
            // The server receives the stored balance time, not the current time, which links the
            // redemption to the balance the user saw.
            redeemDeviceBalanceRequest.setBalanceDateTime(prevDateTime);

            requestJson = new Gson().toJson(redeemDeviceBalanceRequest);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getRedeemCurrencyRequest()");
            ex.printStackTrace();
            requestJson = null;
        }

        return requestJson;
    }

    public static String getQualifiedOffersRequest(OfferDownloadParams settings) {
        return getQualifiedOffersRequest(settings, SessionManager.getSessionId());
    }

    public static String getQualifiedOffersRequest(OfferDownloadParams settings, long sessionId) {
        // settings is read before any try block, so a null here propagates as an exception instead
        // of giving null.
        return getQualifiedOffersRequest(settings.getStart(), settings.getStop(), settings.getSortDirection(), sessionId);
    }

    public static String getQualifiedOffersRequest(int offerIndexStart, int offerIndexStop, SortOrder sortDirection, long sessionId) {
        String jsonRequest = null;

        try {
            GetQualifiedOffersRequestData request = new GetQualifiedOffersRequestData();
            request.setSession(getSession(sessionId));
            // A null sortDirection throws inside the try, and the method then returns null.
            request.setGetQualifiedOffersInputs(offerIndexStart, offerIndexStop, sortDirection.getSortOrderValue(), 0);

            jsonRequest = new Gson().toJson(request);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getQualifiedOffersRequest()");
            ex.printStackTrace();
            jsonRequest = null;
        }

        return jsonRequest;
    }
    
    public static String getFeaturedOfferRequest() {
        return getFeaturedOfferRequest(SessionManager.getSessionId());
    }

    public static String getFeaturedOfferRequest(long sessionId) {
        String json = null;

        try {
            GetFeaturedOfferRequestData request = new GetFeaturedOfferRequestData();
            request.setSession(getSession(sessionId));
        
            json = new Gson().toJson(request);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getFeaturedOfferRequest()");
            ex.printStackTrace();
            json = null;
        }

        return json;
    }

    public static String getSaveOfferClickRequest(OfferBasic offer) {
        return getSaveOfferClickRequest(offer, SessionManager.getSessionId());
    }

    /**
     * Returns null without building anything when offer is null, when sessionId is below 1 (a
     * session id of 0 gives null) or when the offer has no selected currency.
     */
    public static String getSaveOfferClickRequest(OfferBasic offer, long sessionId) {
        String saveOfferClickRequestJson = null;

        // If offer or sessionId are null or less than 1, then don't bother craeting request 
        if (offer != null && sessionId >= 1) {
            try {
                if (offer.getSelectedCurrency() != null) {
                    long offerId = offer.getId();

                    String pubCurId = offer.getSelectedCurrency().getId();

                    SaveOfferClickRequestData saveOfferClickRequest = new SaveOfferClickRequestData();
                    saveOfferClickRequest.setSession(getSession(sessionId));
                    saveOfferClickRequest.setPublisherCurrencyId(pubCurId);
                    saveOfferClickRequest.setOfferId(offerId);

                    saveOfferClickRequestJson = new Gson().toJson(saveOfferClickRequest);
                }
            } catch (Exception ex) {
                Log.d("PublisherJsonRequestManager: Unexpected exception caught in getSaveOfferClickRequest()");
                ex.printStackTrace();
            }
        }

        return saveOfferClickRequestJson;
    }

    public static String getHistoryBody(HistoryDownloadParams params) {
        return getHistoryBody(params, SessionManager.getSessionId());
    }

    /**
     * params is read inside the try, so a null params gives null rather than an exception.
     */
    public static String getHistoryBody(HistoryDownloadParams params, long sessionId) {
        String jsonRequest = null;

        try {
            GetHistoryRequestData getHistoryRequest = new GetHistoryRequestData();
            getHistoryRequest.setSession(getSession(sessionId));
            getHistoryRequest.setOfferIndexStart(params.getStart());
            getHistoryRequest.setOfferIndexStop(params.getStop());
            getHistoryRequest.setSortColumn(params.getSortColumn());
            getHistoryRequest.setSortDirection(params.getSortOrder());

            jsonRequest = new Gson().toJson(getHistoryRequest);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getHistoryBody()");
            ex.printStackTrace();
            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Takes the session id explicitly and skips any session check.
     */
    public static String getCTAOffersBody(long sessionId, long offerId) {
        String jsonRequest = null;

        try {            
            GetCTAOffersRequestData getCtaOffersRequestData = new GetCTAOffersRequestData();
            getCtaOffersRequestData.setOfferId(offerId);
            getCtaOffersRequestData.setSession(getSession(sessionId));

            jsonRequest = new Gson().toJson(getCtaOffersRequestData);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOffersBody(long, long).");
            ex.printStackTrace();
            jsonRequest = null;
        }

        return jsonRequest;
    }

    /**
     * Null when there is no current session; otherwise the result of the explicit overload.
     */
    public static String getCTAOffersBody(long offerId) {
        try {            
            if (SessionManager.hasSession()) {
                return getCTAOffersBody(SessionManager.getSessionId(), offerId);
            }
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOffersBody(long).");
            ex.printStackTrace();
        }

        return null;
    }
    
    /**
     * Null when there is no current session; the offer itself is checked only by the overload it
     * calls.
     */
    public static String getCTAOfferClickBody(CTAOffer offer) {
        try {
            if (SessionManager.hasSession()) {
                return getCTAOfferClickBody(SessionManager.getSessionId(), offer);
            }
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOfferClickBody (CTAOffer).");
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * A null offer throws inside the try, so the result is null.
     */
    public static String getCTAOfferClickBody(long sessionId, CTAOffer offer) {
        String json = null;
        
        try {
            CTAOfferClickRequestData ctaOfferClickRequest = new CTAOfferClickRequestData();            
            ctaOfferClickRequest.setOfferId(offer.getOfferId());
            ctaOfferClickRequest.setParentOfferId(offer.getParentOfferId());
            ctaOfferClickRequest.setSession(getSession(sessionId));

            json = new Gson().toJson(ctaOfferClickRequest);
        } catch (Exception ex) {
            Log.d("PublisherJsonRequestManager: Unexpected exception caught in getCTAOfferClickBody (long, CTAOffer).");
            ex.printStackTrace();

            json = null;
        }

        return json;
    }
}
