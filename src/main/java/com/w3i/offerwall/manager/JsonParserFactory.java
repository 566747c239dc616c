/*
 * Turns JSON response strings from the server into typed response objects with Gson, one static
 * method per response type. Each method builds a fresh Gson and makes a single fromJson call. On
 * any exception it logs, prints the stack trace and returns null. Gson also returns null for null
 * or empty input, so callers must treat null as "no usable response", whatever the cause.
 */
package com.w3i.offerwall.manager;

import com.google.gson.Gson;
import com.w3i.common.Log;
import com.w3i.offerwall.business.CTAOfferClickResponseData;
import com.w3i.offerwall.business.DeviceHistoryResponseData;
import com.w3i.offerwall.business.EndSessionResponseData;
import com.w3i.offerwall.business.GetCTAOffersResponseData;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.GetQualifiedOffersResponseData;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.business.SaveOfferClickResponseData;
import com.w3i.offerwall.business.SessionResponseData;

public class JsonParserFactory {
    public static EndSessionResponseData getEndSessionResponse(String response) {
        EndSessionResponseData rval = null;

        try {
            // Gson fills fields by matching JSON keys to field names; keys without a matching
            // field are ignored and absent keys leave the field at its default, so a partly
            // different payload still parses.
            rval = new Gson().fromJson(response, EndSessionResponseData.class);
        } catch (Exception ex) {
            // Every method logs this same message, so the printed stack trace is what shows which
            // response type failed.
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            // rval is still null here because fromJson threw before the assignment; setting it
            // again only spells out the failure result.
            rval = null;
        }

        return rval;
    }

    public static SessionResponseData getCreateSessionResponse(String response) {
        SessionResponseData rval = null;

        try {
            // A new Gson per call means no parser state is shared between calls or between
            // methods.
            rval = new Gson().fromJson(response, SessionResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }

    public static GetDeviceBalanceResponseData getAvailableDeviceBalance(String response) {
        GetDeviceBalanceResponseData rval = null;

        try {
            // A balance payload that cannot be parsed comes back as null, not as an object with
            // zeroed fields.
            rval = new Gson().fromJson(response, GetDeviceBalanceResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }

    public static RedeemDeviceBalanceResponseData getRedeemDeviceBalance(String response) {
        RedeemDeviceBalanceResponseData rval = null;

        try {
            rval = new Gson().fromJson(response, RedeemDeviceBalanceResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }

    public static GetQualifiedOffersResponseData getQualifiedOffers(String response) {
        GetQualifiedOffersResponseData rval = null;

        try {
            // Malformed offer-list JSON also yields null, so an offer page that fails to parse
            // cannot be told apart from a missing body by the return value alone.
            rval = new Gson().fromJson(response, GetQualifiedOffersResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }

    public static SaveOfferClickResponseData getSaveOfferClick(String response) {
        SaveOfferClickResponseData rval = null;

        try {
            // Identical pattern, only the target type changes; a new response type is added by
            // copying one of these methods with its class.
            rval = new Gson().fromJson(response, SaveOfferClickResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }

    public static DeviceHistoryResponseData getDeviceHistory(String response) {
        DeviceHistoryResponseData rval = null;

        try {
            rval = new Gson().fromJson(response, DeviceHistoryResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            rval = null;
        }

        return rval;
    }
    
    public static GetFeaturedOfferResponseData getFeaturedOffer(String response) {
        GetFeaturedOfferResponseData result = null;

        try {
            // Same contract as the methods above, only with the local variable named result.
            result = new Gson().fromJson(response, GetFeaturedOfferResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            result = null;
        }

        return result;
    }
    
    public static GetCTAOffersResponseData getCTAOffers(String response) {
        GetCTAOffersResponseData result = null;

        try {
            // Null on failure, like the other methods.
            result = new Gson().fromJson(response, GetCTAOffersResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            result = null;
        }

        return result;
    }
    
    public static CTAOfferClickResponseData getCTAOfferClick(String response) {
        CTAOfferClickResponseData result = null;

        try {
            // Null on failure, like the other methods.
            result = new Gson().fromJson(response, CTAOfferClickResponseData.class);
        } catch (Exception ex) {
            Log.d("Exception caught while deserializing response.");
            ex.printStackTrace();
            result = null;
        }

        return result;
    }
}
