/*
 * Holds one purchase attempt: the app's own SKU, the store's SKU, the store name, a state, the raw
 * store response and an SDK error code. toJson and getFromJson convert it to and from a flat JSON
 * object with the same seven keys, writing enums as their names. IapStore relies on this pair to
 * persist transactions.
 */
package galnofen.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class IapTransaction {

	/**
	 * Written by name in toJson and read back with valueOf, so renaming a constant stops
	 * previously saved transactions from loading.
	 */
	public static enum SDK_ERROR {

		UNDEFINED, OFFLINE, MISSING_PLUGIN, MISSING_SKU, MISSING_APPSTORE, IAP_NOT_AVAILABLE, NO_ERROR
	}

	/**
	 * Persisted by name like SDK_ERROR, and IapStore.getTransactions selects transactions by exact
	 * constant.
	 */
	public static enum TransactionState {

		Init, Checkout, PendingVerify, Verified, PendingSuccessCallback, PendingFail, Failed, PendingCancel, Canceled, Complete

	}

	private String appSku;

	private String appStoreSku;

	private String transactionId;

	private TransactionState transactionState;

	private String appStore;

	private String purchaseResponse;

	private SDK_ERROR sdkError;

	public IapTransaction(String transactionId, String appSku,
			String appStoreSku, TransactionState transactionState,
			String appStore, String purchaseResponse, SDK_ERROR sdkError) {

		this.transactionId = transactionId;
		this.appSku = appSku;
		this.appStoreSku = appStoreSku;
		this.transactionState = transactionState;
		this.appStore = appStore;
		this.purchaseResponse = purchaseResponse;
		this.sdkError = sdkError;
	}

	/**
	 * Returns null unless the app store, state, app SKU, purchase response and SDK error keys are
	 * all present. The transaction id and store SKU may be absent and then become null. An unknown
	 * state or error name makes valueOf throw IllegalArgumentException, which IapStore.get
	 * catches.
	 */
	public static IapTransaction getFromJson(JSONObject jsonObject) {

		IapTransaction iapTransaction = null;

		String transactionId = jsonObject.optString("transactionId", null);
		String appStore = jsonObject.optString("appStore", null);
		String transactionState = jsonObject.optString("transactionState", null);
		String appSku = jsonObject.optString("appSku", null);
		String appStoreSku = jsonObject.optString("appStoreSku", null);
		String purchaseResponse = jsonObject.optString("purchaseResponse", null);
		String sdkError = jsonObject.optString("sdkError", null);

		if (appStore != null && transactionState != null && appSku != null
				&& appStore != null && purchaseResponse != null
				&& sdkError != null) {
			
			iapTransaction = new IapTransaction(transactionId, appSku,
					appStoreSku, TransactionState.valueOf(transactionState),
					appStore, purchaseResponse,
					SDK_ERROR.valueOf(sdkError));
		}

		return iapTransaction;

	}

	/**
	 * org.json's put removes the key when the value is null, so a null field becomes an absent
	 * key. For example, a transaction with a null purchase response serializes without error, but
	 * getFromJson then returns null for it. Returns null if put throws JSONException.
	 */
	public JSONObject toJson() {

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();

			jsonObject.put("transactionId", transactionId);
			jsonObject.put("appSku", appSku);
			jsonObject.put("appStoreSku", appStoreSku);
			jsonObject.put("transactionState", transactionState.toString());
			jsonObject.put("appStore", appStore);
			jsonObject.put("purchaseResponse", purchaseResponse);
			jsonObject.put("sdkError", sdkError.toString());
		} catch (JSONException e) {
			jsonObject = null;
		}

		return jsonObject;
	}

	public SDK_ERROR getSdkError() {
		return sdkError;
	}

	public void setSdkError(SDK_ERROR sdkError) {
		this.sdkError = sdkError;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getAppSku() {
		return appSku;
	}

	public String getAppStoreSku() {
		return appStoreSku;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	public String getAppStore() {
		return appStore;
	}

	public String getPurchaseResponse() {
		return purchaseResponse;
	}

	public void setAppStore(String appStore) {
		this.appStore = appStore;
	}

	public void setTransactionState(TransactionState transactionState) {
		this.transactionState = transactionState;
	}

	public void setAppStoreSku(String appStoreSku) {
		this.appStoreSku = appStoreSku;
	}

	public void setPurchaseResponse(String purchaseResponse) {
		this.purchaseResponse = purchaseResponse;
	}

	/**
	 * Builds a single-line debug string of every field except the app store name.
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append("   TransactionId: " + getTransactionId());
		builder.append("   AppSku: " + getAppSku());
		builder.append("   AppStoreSku: " + getAppStoreSku());
		builder.append("   TransactionState: " + getTransactionState().name());
		builder.append("   SdkError: " + getSdkError());
		builder.append("   PurchaseResponse: " + getPurchaseResponse());

		return builder.toString();

	}

}
