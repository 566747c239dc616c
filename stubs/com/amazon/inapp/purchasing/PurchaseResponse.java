// Stand-in for the Amazon In-App Purchasing v1 SDK's PurchaseResponse (billing service; written from its callers).
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    /**
     * The SDK also has INVALID_SKU and ALREADY_ENTITLED.
     */
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final String userId;
    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
        this.receipt = receipt;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    /** null unless the purchase succeeded. */
    public Receipt getReceipt() {
        return receipt;
    }
}
