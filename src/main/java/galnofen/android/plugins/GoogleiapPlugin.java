/*
 * Drives in-app purchases through Android Market billing for the shared IAP base class. init
 * registers an observer with ResponseHandler and gives a BillingService the app context. It then
 * reloads requests left in checkout and asks whether billing is supported; that answer sets the
 * flag isIapAvailable reads. requestPurchase stores each request under its transaction id, which
 * travels to the market as the developer payload. The outcome arrives through the observer, either
 * as a failing response code or as a later purchase state change. Either path removes the stored
 * request before telling its listener, and only a completed purchase is saved to the manager's
 * store.
 */
package galnofen.android.plugins;

import android.os.Handler;
import android.os.Looper;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.BaseIapPlugin;
import galnofen.android.iap.IapPlugin;
import galnofen.android.iap.IapRequest;
import galnofen.android.iap.IapTransaction.TransactionState;
import galnofen.android.plugins.googleiap.BillingService;
import galnofen.android.plugins.googleiap.Consts;
import galnofen.android.plugins.googleiap.PurchaseObserver;
import galnofen.android.plugins.googleiap.ResponseHandler;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes purchases through Android Market billing. Requests are keyed by transaction id, which
 * goes to the market as the developer payload and comes back with the purchase state.
 */
@Plugin(preload = true, version = "1.0")
public class GoogleiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    private static final String APP_STORE = "google";
    private Logger logger = new Logger(GoogleiapPlugin.class);
    private BillingService billingService;
    private Handler mainHandler;
    private GooglePurchaseObserver purchaseObserver;
    /**
     * Written from the observer's callback and read by isIapAvailable on any thread. It stays
     * false until the market answers, and it never changes if the market service can't be bound.
     */
    private volatile boolean billingSupported = false;

    class GooglePurchaseObserver extends PurchaseObserver {

        GooglePurchaseObserver(Handler handler) {
            // No activity is known yet; requestPurchase sets one for each purchase through
            // setmActivity.
            super(null, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            logger.d("billing supported: %s", supported);
            billingSupported = supported;
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, String orderId,
                                          long purchaseTime, String developerPayload, String signedData, String signature) {
            // A null payload, or one with no stored request, is logged and dropped.
            IapRequest iapRequest = developerPayload == null ? null : getIapRequest(developerPayload);
            if (iapRequest == null) {
                logger.w("no previous record for google purchase state change, txId: %s", developerPayload);
                return;
            }
            // Removing the request before notifying means a second state change for the same
            // transaction finds nothing.
            removeIapRequest(developerPayload);
            // The order id, signed data and signature are kept on the transaction as a JSON
            // string, whatever the state.
            iapRequest.getIapTransaction().setPurchaseResponse(getPurchaseResponse(orderId, signedData, signature).toString());
            switch (purchaseState) {
                case PURCHASED:
                    iapRequest.getManager().getIapStore().save(iapRequest.getIapTransaction());
                    iapRequest.getIapPluginListener().onIapSuccess(iapRequest);
                    break;
                case CANCELED:
                    iapRequest.getIapPluginListener().onIapCanceled(iapRequest);
                    break;
                // Any state other than PURCHASED or CANCELED fails, with the state's enum name as
                // the message.
                default:
                    iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException(purchaseState.name()));
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode, long requestId) {
            // RESULT_OK only means the market took the request, so the stored request stays until
            // onPurchaseStateChange completes it.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // the purchase state change follows
                return;
            }
            IapRequest iapRequest = getIapRequest(request.mDeveloperPayload);
            removeIapRequest(request.mDeveloperPayload);
            if (iapRequest == null) {
                logger.w("no previous record for google purchase response, txId: %s", request.mDeveloperPayload);
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                iapRequest.getIapPluginListener().onIapCanceled(iapRequest);
            } else {
                iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException(responseCode.name()));
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode, long requestId) {
            logger.d("restore transactions: %s", responseCode);
        }
    }

    @Override
    public void init() {
        super.init();
        // Observer callbacks are posted to the main thread through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        purchaseObserver = new GooglePurchaseObserver(mainHandler);
        ResponseHandler.register(purchaseObserver);
        billingService = new BillingService();
        billingService.setContext(getGalnofenContext().getContext());
        // Transactions left in checkout by an earlier run may still get their purchase state.
        loadIapRequests(APP_STORE, TransactionState.Checkout);
        // The answer comes through ResponseHandler to onBillingSupported, which sets
        // billingSupported.
        billingService.checkBillingSupported();
    }

    @Override
    public void requestPurchase(final IapRequest iapRequest) {
        // When prepareIap returns false, nothing is stored or sent.
        if (prepareIap(iapRequest)) {
            final String transactionId = iapRequest.getIapTransaction().getTransactionId();
            // The request is stored before sending, so an answer carrying this id as payload can
            // find it.
            addIapRequest(transactionId, iapRequest);
            purchaseObserver.setmActivity(iapRequest.getActivity());
            // Sent on the main thread, where the market's response code is handled, so the request
            // is known to the billing service before its answer comes.
            mainHandler.post(new Runnable() {
                public void run() {
                    // False means the market service couldn't be bound, so no answer will come.
                    // The stored request is dropped and the listener hears of the failure at once.
                    if (!billingService.requestPurchase(iapRequest.getIapTransaction().getAppStoreSku(), transactionId)) {
                        removeIapRequest(transactionId);
                        iapRequest.getIapPluginListener().onIapFailed(iapRequest, new GalnofenException("failed to send iap request"));
                    }
                }
            });
        }
    }

    @Override
    public boolean isIapAvailable() {
        return billingSupported;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null orderId, signedData or signature
     * leaves that key out of the result.
     */
    private JSONObject getPurchaseResponse(String orderId, String signedData, String signature) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("signedData", signedData);
            jsonObject.put("signature", signature);
        } catch (JSONException ex) {
        }
        return jsonObject;
    }
}
