// Stand-in for the Amazon In-App Purchasing v1 SDK's BasePurchasingObserver (billing service; written from its callers).
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Has only two of the SDK's observer callbacks.
 */
public abstract class BasePurchasingObserver {

    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
    }
}
