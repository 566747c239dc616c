package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;

/**
 * A request used to query the 'AppWasRunV2' stat.
 */
public class AppWasRunV2Request extends Request {
	/**
	 * This request is disabled. shouldExecute always returns false, so neither generate method is
	 * relied on.
	 */
	@Override
	public void generateRequest() {
		// Disabled: nothing to send
	}

	@Override
	public Response generateResponse() {
		// Disabled: no response object
		return null;
	}

	@Override
	public boolean shouldExecute() {
		// Disabled: never executes
		return false;
	}
}
