// Stand-in for the Samsung Apps IAP v1 "Plasma" SDK's PlasmaListener (billing service; written from its callers).
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {
    void onItemInformationListReceived(int statusCode, int totalCount, ArrayList<ItemInformation> itemInformationList);

    void onPurchasedItemInformationListReceived(int statusCode, int totalCount, ArrayList<PurchasedItemInformation> itemInformationList);

    void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket);

    void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation);
}
