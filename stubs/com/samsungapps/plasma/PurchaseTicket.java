// Stand-in for the Samsung Apps IAP v1 "Plasma" SDK's PurchaseTicket (billing service; written from its callers).
// It carries no verification URL nor parameters: there is no store to verify against here.
package com.samsungapps.plasma;

public class PurchaseTicket {

    private final String itemId;
    private final String purchaseId;
    PurchaseTicket(String itemId, String purchaseId) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getParam1() {
        return null;
    }

    public String getParam2() {
        return null;
    }

    public String getParam3() {
        return null;
    }

    public String getVerifyUrl() {
        return null;
    }
}
