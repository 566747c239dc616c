package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.CreateSessionResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to create a new W3i session. All requests (except beginSession
 * request) require an associated W3i session.
 */
public class CreateSessionRequest extends Request {

    /**
     * The JSON body is built lazily in generateRequest, not in the constructor.
     */
    public CreateSessionRequest() {
        setRequestType("CreateSession");
        setUrl("https://api.w3i.com/PublicServices/MobileTrackingApiRestV1.svc/Session/Get");
        setHttpAction(HTTP_ACTION.POST);
    }

    @Override
    public void generateRequest() {

        // There is a JSON string to send, set that along with the request
        String requestBody = (new PublisherJsonRequestManager()).getCreateSessionRequest();
        setRequest(requestBody);
    }

    @Override
    public Response generateResponse() {

        return new CreateSessionResponse();
    }

    @Override
    public boolean shouldExecute() {

        // Runs only when no session exists, so an existing session is never replaced.
        if (SessionManager.hasSession()) {
            return false;
        } else {
            return true;
        }
    }
}
