package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.EndSessionResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to notify w3i the current session is ending.
 */
public class EndSessionRequest extends Request {

    public EndSessionRequest() {
        setRequestType("EndSession");
        setUrl("https://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc/Session/End/Put");
        setHttpAction(HTTP_ACTION.POST);
    }

    @Override
    public Response generateResponse() {

        return new EndSessionResponse();
    }

    @Override
    public void generateRequest() {

        // There is a JSON string to send, set that along with the request
        String request = (new PublisherJsonRequestManager()).getEndSessionRequest();
        setRequest(request);
    }

    /**
     * Only executes when a session exists.
     */
    @Override
    public boolean shouldExecute() {

        // With no session there is nothing to end.
        if (SessionManager.hasSession()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The session is cleared before sending, so requests issued after this one see no session even
     * if the end call fails.
     */
    @Override
    public void preExecute() {
        // The session is removed BEFORE the request
        SessionManager.clearSession();
    }
}
