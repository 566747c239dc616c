// Stand-in for the Amazon In-App Purchasing v1 SDK's Receipt (billing service; written from its callers).
package com.amazon.inapp.purchasing;

public class Receipt {

    public enum ItemType { CONSUMABLE }

    private final String sku;
    private final String purchaseToken;

    Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public ItemType getItemType() {
        // Fixed here; the SDK also has entitled and subscription items.
        return ItemType.CONSUMABLE;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    /** Consumable items have no subscription period. */
    public Object getSubscriptionPeriod() {
        return null;
    }
}
