package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;

/**
 * Fires the action URL the server gave with a video offer, once the video was watched. The reply
 * body is not read.
 */
public class ActionTakenRequest extends Request {

	public ActionTakenRequest() {
		setRequestType("ActionTaken");
		// A GET whose URL is set from outside, so generateRequest builds no body and shouldExecute
		// never holds it back.
		setHttpAction(HTTP_ACTION.GET);
	}

	/**
	 * Public here: the URL is set by ServerRequestManager.
	 */
	@Override
	public void setUrl(String url) {
		super.setUrl(url);
	}

	@Override
	public void generateRequest() {
		// GET requests do not send any data
	}

	@Override
	public Response generateResponse() {
		return new Response();
	}

	@Override
	public boolean shouldExecute() {
		return true;
	}
}
