// Stand-in for the Samsung Apps IAP v1 "Plasma" SDK's PurchasedItemInformation (billing service; written from its callers).
package com.samsungapps.plasma;

import java.util.Date;

public class PurchasedItemInformation {

    private final String paymentId;
    private final Date purchaseDate;

    PurchasedItemInformation(String paymentId, Date purchaseDate) {
        this.paymentId = paymentId;
        this.purchaseDate = purchaseDate;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }
}
