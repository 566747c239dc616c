/*
 * Connects the Amazon in-app purchasing SDK to the shared IAP plugin flow. init registers an
 * observer with PurchasingManager. requestPurchase starts a purchase for the transaction's store
 * SKU and files the pending IapRequest under the SDK's request id. When the SDK answers, the
 * observer looks that request up and records the response on the transaction; on success it saves
 * the transaction to the IapStore before notifying the listener. isIapAvailable reads the
 * observer's sandbox flag, so init must run first.
 */
package galnofen.android.plugins;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.BaseIapPlugin;
import galnofen.android.iap.IapPlugin;
import galnofen.android.iap.IapRequest;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class AmazoniapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

	private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test";
	private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
	Logger log = new Logger(AmazoniapPlugin.class);
	// the app's purchasing observer
	private AmazonPurchasingProxy amazonPurchasingProxy;

	@Override
	public void init() {
		super.init();
		this.amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext().getContext());
		// The observer receives both the sandbox flag and every purchase response, so it must be
		// registered before any purchase request.
		PurchasingManager.registerObserver(this.amazonPurchasingProxy);
	}

	@Override
	public void requestPurchase(IapRequest iapRequest) {
		if (prepareIap(iapRequest)) {
			// The returned request id is the only link between this call and the later
			// onPurchaseResponse, and addIapRequest keys the pending request by it.
			String requestId = PurchasingManager.initiatePurchaseRequest(iapRequest.getIapTransaction().getAppStoreSku());
			addIapRequest(requestId, iapRequest);
		}
	}

	@Override
	public boolean isIapAvailable() {
		// The flag stays false until onSdkAvailable reports sandbox mode, so until then
		// availability checks the production store package.
		if (amazonPurchasingProxy.isSandboxMode()) {
			return isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE);
		} else {
			return isPackageAvailable(AMAZON_STORE_PACKAGE);
		}
	}

	/**
	 * Flattens the SDK response into JSON, adding receipt fields only when a receipt exists. A
	 * JSONException is swallowed, and whatever was put so far is returned.
	 */
	private JSONObject getPurchaseResponse(PurchaseResponse purchaseResponse) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", purchaseResponse.getUserId());
			json.put("purchaseRequestStatus", purchaseResponse.getPurchaseRequestStatus().name());
			json.put("requestId", purchaseResponse.getRequestId());

			if (purchaseResponse.getReceipt() != null) {
				json.put("itemType", purchaseResponse.getReceipt().getItemType().name());
				json.put("purchaseToken", purchaseResponse.getReceipt().getPurchaseToken());
				json.put("sku", purchaseResponse.getReceipt().getSku());
				json.put("subscriptionPeriod", purchaseResponse.getReceipt().getSubscriptionPeriod());

			}

		} catch (JSONException e) {
		}

		return json;
	}

	public class AmazonPurchasingProxy extends BasePurchasingObserver {

		private boolean isSandboxMode = false;

		@Override
		public void onSdkAvailable(boolean isSandboxModeTmp) {
			log.d("SandboxMode=" + isSandboxModeTmp);
			isSandboxMode = isSandboxModeTmp;
		}

		public boolean isSandboxMode() {
			return isSandboxMode;
		}

		/**
		 * if user make a new purchase/subscription
		 */
		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			String amazonIapRequestId = purchaseResponse.getRequestId();

			IapRequest iapRequest = getIapRequest(amazonIapRequestId);
			// The entry is removed before dispatch, so a repeated response with the same request
			// id finds nothing and is only logged.
			removeIapRequest(amazonIapRequestId);

			if (iapRequest != null) {

				iapRequest.getIapTransaction().setPurchaseResponse(getPurchaseResponse(purchaseResponse).toString());

				// Only SUCCESSFUL saves the transaction. Every other status reports failure, with
				// the status text as the exception message.
				switch (purchaseResponse.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
					iapRequest.getManager().getIapStore().save(iapRequest.getIapTransaction());
					iapRequest.getIapPluginListener().onIapSuccess(iapRequest);
					break;

				default:
					iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException(purchaseResponse.getPurchaseRequestStatus().toString()));
					break;
				}

			} else {
				log.w("no previous record for amazon purchase response, requestId: " + amazonIapRequestId);
			}

		}

		public AmazonPurchasingProxy(final Context context) {
			super(context);
		}
	}
}
