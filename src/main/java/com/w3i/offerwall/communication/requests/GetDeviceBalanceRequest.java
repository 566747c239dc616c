/*
 * Asks for the device's available currency balance as a POST, and only while SessionManager holds
 * a session. The request also carries a context, a currency listener and a showMessages flag that
 * the caller sets and reads back through the getters. These values are used by whoever handles the
 * reply and are not part of the body.
 */
package com.w3i.offerwall.communication.requests;

import android.content.Context;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.communication.responses.GetDeviceBalanceResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to query for available currencies.
 */
public class GetDeviceBalanceRequest extends Request {

    /**
     * Null until setContext is called. It is only stored here and not used in building the
     * request.
     */
    private Context context;
    /**
     * Can be any W3iListener. The redeem handler calls back only the two currency listener types
     * it checks for.
     */
    private W3iListener currencyListener;
    private boolean showMessages = true; //default, but is set by caller

    public GetDeviceBalanceRequest() {

        setRequestType("GetDeviceBalance");
        setHttpAction(HTTP_ACTION.POST);
        setUrl("https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Device/Balance/Available/Get");
    }

    @Override
    public Response generateResponse() {

        return new GetDeviceBalanceResponse();
    }

    @Override
    public void generateRequest() {

        // There is a JSON string to send, set that along with the request
        String request = PublisherJsonRequestManager.getAvailableDeviceBalanceRequest();
        // The body holds no per-request data, since none of this class's fields go into it.
        setRequest(request);
    }

    @Override
    public boolean shouldExecute() {

        // The session must exist for this request to execute
        if (SessionManager.hasSession()) {
            // The stored listener and flags do not affect whether the request runs; only the
            // session does.
            return true;
        } else {
            return false;
        }
    }

    // ---------------Listeners--------------------

    public void setCurencyListener(W3iListener listener) {
        this.currencyListener = listener;
    }

    public W3iListener getCurrencyListener() {
        return this.currencyListener;
    }

    // ---------------Context----------------------

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    // ---------------ShowMessages-------------------

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public boolean getShowMessages() {
        return this.showMessages;
    }
}
