/*
 * Redeems the device balance from an earlier GetDeviceBalance reply as a POST, with the body built
 * from that balance. It runs only while a session exists and a balance was set before
 * generateRequest. Its reply is parsed by RedeemCurrencyResponse.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.communication.responses.RedeemCurrencyResponse;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.SessionManager;

/**
 * A request used to redeem device balance of specified currency.
 */
public class RedeemCurrencyRequest extends Request {
	private GetDeviceBalanceResponseData balance = null;
	private boolean shouldExecute = true;

	public RedeemCurrencyRequest() {
		setRequestType("RedeemCurrencyRequest");
		setHttpAction(HTTP_ACTION.POST);
		setUrl("https://api.w3i.com/PublicServices/AfppApiRestV1.svc/Device/Balance/Redeem/Put");
	}

	@Override
	public Response generateResponse() {
		return new RedeemCurrencyResponse();
	}

	@Override
	public void generateRequest() {

		// A null balance clears the flag instead of building a body, so a later shouldExecute
		// returns false.
		if (balance == null) {
			shouldExecute = false;
		} else {
			String request = new PublisherJsonRequestManager().getRedeemCurrencyRequest(balance);
			setRequest(request);
		}
	}

	/**
	 * Must be called before generateRequest, because the balance is read only there.
	 */
	public void setDeviceBalance(GetDeviceBalanceResponseData balance) {
		this.balance = balance;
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
}
