/*
 * Fetches a page of qualified offers as a POST whose body comes from the OfferDownloadParams given
 * to setDownloadParams. It runs only while a session exists and the params were present when
 * generateRequest ran. Its reply is parsed by GetQualifiedOffersResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.GetQualifiedOffersResponse;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to get the list of qualified offers.
 */
public class GetQualifiedOffersRequest extends Request {
	private OfferDownloadParams params = null;
	private boolean shouldExecute = true;

	public GetQualifiedOffersRequest() {
		setHttpAction(HTTP_ACTION.POST);
		setRequestType("GetQualifiedOffers");
		setUrl("https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Offer/Qualified/Get");
	}

	@Override
	public Response generateResponse() {
		return new GetQualifiedOffersResponse();
	}

	@Override
	public void generateRequest() {
		// Null params clear the flag and leave no body set. shouldExecute reflects this only when
		// it is checked after generateRequest.
		if (params == null) {
			shouldExecute = false;
		} else {
			String request = PublisherJsonRequestManager.getQualifiedOffersRequest(params);
			setRequest(request);
		}
	}

	@Override
	public boolean shouldExecute() {
		// Without a session this is false whatever the flag says.
		if (SessionManager.hasSession()) {
			return shouldExecute;
		} else {
			return false;
		}
	}

	public void setDownloadParams(OfferDownloadParams params) {
		this.params = params;
	}
}
