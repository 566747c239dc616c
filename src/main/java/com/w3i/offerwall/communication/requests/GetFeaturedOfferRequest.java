package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.GetFeaturedOfferResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to query for the offer shown in the Featured Offer dialog.
 */
public class GetFeaturedOfferRequest extends Request {

    /**
     * Requires an active session before it can execute.
     */
    public GetFeaturedOfferRequest() {

        setRequestType("GetFeaturedOffer");
        setUrl("https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Featured/Get");
        setHttpAction(HTTP_ACTION.POST);
    }

    @Override
    public Response generateResponse() {

        return new GetFeaturedOfferResponse();
    }

    @Override
    public void generateRequest() {

        // There is a JSON string to send, set that along with the request
        // TODO in the longer-run, create a factory for obtaining JSON strings
        String request = PublisherJsonRequestManager.getFeaturedOfferRequest();

        setRequest(request);
    }

    /**
     * The dialog shown in the handler depends on this request running, which needs a session.
     */
    @Override
    public boolean shouldExecute() {
        // The session must exist for this request to execute
        if (SessionManager.hasSession()) {
            return true;
        } else {
            return false;
        }
    }
}
