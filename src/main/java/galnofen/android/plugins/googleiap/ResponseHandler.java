package galnofen.android.plugins.googleiap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import galnofen.android.core.Galnofen;
import galnofen.android.iap.PurchaseCallback;

/**
 * Passes billing responses on to the registered {@link PurchaseObserver}.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    /**
     * This holds a single observer for the whole process. Registering a new observer replaces the
     * previous one.
     */
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Registers the purchase observer to process billing responses.
     *
     * @param observer the {@link PurchaseObserver}
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Unregisters the purchase observer to stop processing billing responses.
     *
     * @param observer the {@link PurchaseObserver}
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears the observer whatever argument is given, even if another observer was registered
        // after this one.
        sPurchaseObserver = null;
    }

    /**
     * Checks the in-app billing supported response code.
     *
     * @param supported True if in-app billing is supported.
     */
    public static void checkBillingSupportedResponse(boolean supported) {
        // These checks read the field without the class lock, so an unregister on another thread
        // can race with the call.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    /**
     * Process the buy page intent response.
     *
     * @param pendingIntent the buy page intent
     * @param intent        the intent which will be sent
     */
    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Given the arguments of a PURCHASE_STATE_CHANGED notification, call the registered PurchaseObserver's
     * postPurchaseStateChange method.
     * @param context           the context
     * @param purchaseState     the purchase state of the item
     * @param productId         the id of the item
     * @param orderId           the order id of the transaction for this purchase state
     * @param purchaseTime      the time of the purchase
     * @param developerPayload  additional developer-specific information about the transaction
     * @param signedData        the signed data
     * @param signature         the response signature
     *
     * @return true when an observer is registered, Galnofen is ready and a PurchaseCallback exists,
     *         so the purchase state change is passed on
     */
    public static boolean purchaseResponse(final Context context, final Consts.PurchaseState purchaseState,
            final String productId, final String orderId, final long purchaseTime,
            final String developerPayload, final String signedData, final String signature) {
        // The return value tells the caller whether the notification will be delivered. When it is
        // false, nothing is posted and the caller keeps responsibility for the purchase.
        if (sPurchaseObserver != null && Galnofen.isReady() && Galnofen.hasCallback(PurchaseCallback.class)) {

            // The post happens on a new thread holding the class lock, so register and unregister
            // cannot change the observer between the re-check and the post. The observer is
            // checked again because it may have been unregistered after the outer test.
            new Thread(new Runnable() {
                public void run() {
                    synchronized (ResponseHandler.class) {
                        if (sPurchaseObserver != null) {
                            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
                                    orderId, purchaseTime, developerPayload, signedData, signature);
                        }
                    }
                }
            }).start();

            // true is returned before the background thread runs, so the change can still be
            // dropped if the observer is unregistered in the meantime.
            return true;

        }
        return false;
    }

    /**
     * This is called when we receive a response code from Google Play for a
     * purchase request that we made.
     *
     * @param request      the original request that we made to Google Play
     * @param responseCode the response code
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
                                            Consts.ResponseCode responseCode, long requestId) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode, requestId);
        }
    }

    /**
     * This is called when we receive a response code from Google Play for a
     * restore transactions request that we made.
     *
     * @param request      the original request that we made to Google Play
     * @param responseCode the response code
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
                                            Consts.ResponseCode responseCode, long requestId) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode, requestId);
        }
    }
}
