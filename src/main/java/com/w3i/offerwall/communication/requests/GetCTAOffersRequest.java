/*
 * Fetches the qualified CTA offers for one offer id as a POST. It runs only after setOfferId has
 * been called and only while a session exists. Its reply is parsed by GetCTAOffersResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.GetCTAOffersResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to get the list of qualified CTA offers.
 */
public class GetCTAOffersRequest extends Request {

    private long offerId;
    /**
     * False until setOfferId runs, so the default id of 0 is never sent through shouldExecute.
     */
    private boolean shouldExecute = false;

    public GetCTAOffersRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetCTAOffers");
        setUrl("https://api.w3i.com/PublicServices/CtaApiRestV1.svc/Offer/Qualified/Get");
    }

    @Override
    public Response generateResponse() {

        return new GetCTAOffersResponse();
    }

    @Override
    public void generateRequest() {

        // The body is built from the id alone, with no other per-request state.
        String request = PublisherJsonRequestManager.getCTAOffersBody(offerId);
        setRequest(request);
    }

    @Override
    public boolean shouldExecute() {
        if (!SessionManager.hasSession()) return false;
        return shouldExecute;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
        shouldExecute = true;
    }
}
