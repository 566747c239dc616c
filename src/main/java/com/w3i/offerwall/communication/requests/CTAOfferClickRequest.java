/*
 * Reports a click on one CTA offer as a POST whose JSON body is built from the offer given to
 * setCTAOffer. The request stays idle until that setter is called, and even then it runs only
 * while SessionManager holds a session. Its reply is parsed by CTAOfferClickResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.communication.responses.CTAOfferClickResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to report a click on a CTA offer.
 */
public class CTAOfferClickRequest extends Request {

    private CTAOffer offer;
    /**
     * Starts false and only setCTAOffer sets it. Nothing in this class clears it again.
     */
    private boolean shouldExecute = false;

    public CTAOfferClickRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("CTAOfferClick");
        setUrl("https://api.w3i.com/PublicServices/CtaApiRestV1.svc/Device/Offer/Click/Put");
    }

    @Override
    public Response generateResponse() {

        return new CTAOfferClickResponse();
    }

    @Override
    public void generateRequest() {

        // Uses the offer from setCTAOffer, which is still null if the setter was never called.
        String requestBody = PublisherJsonRequestManager.getCTAOfferClickBody(offer);
        setRequest(requestBody);
    }

    @Override
    public boolean shouldExecute() {
        if (!SessionManager.hasSession()) return false;
        return shouldExecute;
    }

    public void setCTAOffer(CTAOffer ctaOffer) {
        offer = ctaOffer;
        shouldExecute = true;
    }
}
