/*
 * Sends a POST request recording that the device clicked an offer. setOffer must be called first,
 * because shouldExecute declines to run without both a session and an offer. generateRequest marks
 * the offer as selected in OfferManager, then turns it into the request body through
 * PublisherJsonRequestManager. The reply is parsed into a SaveOfferClickResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.responses.SaveOfferClickResponse;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

public class SaveOfferClickRequest extends Request{
	private OfferBasic offer;
	public SaveOfferClickRequest() {
		setRequestType("SaveOfferClick");
		setHttpAction(HTTP_ACTION.POST);
		setUrl("https://api.offerservice.example/PublicServices/AfppApiRestV1.svc/Device/Offer/Click/Put");    
	}

	@Override
	public Response generateResponse() {
		return new SaveOfferClickResponse();
	}

	@Override
	public void generateRequest() {
		//Remember the clicked offer as the selected one
		OfferManager.getInstance().setSelectedOffer(offer);

		// Get request
		String request = PublisherJsonRequestManager.getSaveOfferClickRequest(offer);
		setRequest(request);

	}

	public void setOffer(OfferBasic offer) {
		this.offer = offer;

	}

	@Override
	public boolean shouldExecute() {
		return SessionManager.hasSession() && offer != null;
	}
}
