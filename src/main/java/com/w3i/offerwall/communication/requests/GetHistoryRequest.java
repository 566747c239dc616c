/*
 * Fetches a page of the device's offer history as a POST, with the body built from the
 * HistoryDownloadParams given to setParams. It runs only while a session exists and while its own
 * flag is true. Its reply is parsed by GetHistoryResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.communication.responses.GetHistoryResponse;
import com.w3i.offerwall.manager.HistoryDownloadParams;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to query the device's offer history.
 */
public class GetHistoryRequest extends Request {
	private HistoryDownloadParams params = null;
	/**
	 * True by default. Only generateRequest can clear it, when no params are set.
	 */
	private boolean shouldExecute = true;

	public GetHistoryRequest() {
		setRequestType("GetHistoryRequest");
		setHttpAction(HTTP_ACTION.POST);
		setUrl("https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Device/Offer/History/Get");
	}

	@Override
	public Response generateResponse() {
		return new GetHistoryResponse();
	}

	@Override
	public void generateRequest() {

		// With no params the flag is cleared, so shouldExecute returns false if it is asked after
		// this call. The body is still built and set from the null value.
		if (params == null) {
			shouldExecute = false;
		}

		String request = PublisherJsonRequestManager.getHistoryBody(params);
		setRequest(request);
	}

	@Override
	public boolean shouldExecute() {
		// A missing session always wins over the flag.
		if (SessionManager.hasSession()) {
			return shouldExecute;
		} else {
			return false;
		}
	}

	public void setParams(HistoryDownloadParams params) {
		this.params = params;
	}
}
