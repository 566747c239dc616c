package galnofen.android.plugins.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
 * messages to this application so that we can update the UI.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    protected Activity mActivity;
    private final Handler mHandler;

    /**
     * Constructor.
     *
     * @param activity the activity used to start the buy page
     * @param handler  A {@link Handler}.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        // The activity is stored before initCompatibilityLayer runs, because the reflective lookup
        // is made on the activity's class; a null activity leaves mStartIntentSender null.
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }

    /**
     * This is an abstract method that must be implemented by a subclass. This
     * is used as a callback from {@link ResponseHandler#checkBillingSupportedResponse}.
     *
     * @param supported true if in-app billing is supported.
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * This method is called for every purchase state change received from Android Market.
     * This method is invoked through the {@link Handler} given to the constructor.
     *
     * @param purchaseState The purchase state of the item
     * @param productId     The id of the item
     * @param orderId       The order id of the transaction for this purchase state.
     * @param purchaseTime  The time of the purchase in milliseconds.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                                               String productId, String orderId, long purchaseTime, String developerPayload,
                                               String signedData, String signature);

    /**
     * This method is called when Android Market responds to a
     * <code>requestPurchase</code> request.
     *
     * @param request      The request object associated with this call to
     *                     <code>requestPurchase</code>.
     * @param responseCode The response code received from Android Market.
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                                   Consts.ResponseCode responseCode, long requestId);


    /**
     * This method is called when Android Market responds to a
     * <code>restoreTransactions</code> request.
     *
     * @param request      The request object associated with this call to
     *                     <code>restoreTransaction</code>.
     * @param responseCode The response code received from Android Market.
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                                       Consts.ResponseCode responseCode, long requestId);

    // startIntentSender is looked up by reflection; when it is not available
    // the pending intent is sent directly instead.

    private static final Class[] START_INTENT_SENDER_SIG = new Class[]{
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    private Method mStartIntentSender;
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Looks up startIntentSender(IntentSender, Intent, int, int, int) on the current activity's
     * class. Any lookup failure, or a null activity, leaves mStartIntentSender null, so
     * startBuyPageActivity falls back to PendingIntent.send.
     */
    private void initCompatibilityLayer() {
        try {
            if (mActivity != null) {
                mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                        START_INTENT_SENDER_SIG);
            } else {
                mStartIntentSender = null;
            }
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    /**
     * This method is called back from the ResponseHandler once the buy page intent is retrieved.
     *
     * @param pendingIntent the buy page intent
     * @param intent        the intent to start along with the intent
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        // The lookup is repeated on every call because setmActivity may have swapped the activity
        // since construction, and the Method must match the class it is invoked on.
        initCompatibilityLayer();

        if (mStartIntentSender != null) {
            // The buy page activity is started on the activity stack of the application.
            try {
                // Invokes mActivity.startIntentSender(intentSender, intent, 0, 0, 0).
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intent;
                // The last three arguments are the flagsMask, flagsValues and extraFlags of
                // startIntentSender; all zero means no intent flags are changed.
                mStartIntentSenderArgs[2] = 0;
                mStartIntentSenderArgs[3] = 0;
                mStartIntentSenderArgs[4] = 0;
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                // Every invocation failure, including an exception thrown inside startIntentSender
                // itself, is only logged, so the caller never learns that the buy page did not
                // open.
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            // Without startIntentSender the pending intent is sent directly.
            try {
                // With no activity, nothing is sent and nothing is logged, so the request is
                // dropped silently.
                if (mActivity != null) {
                    pendingIntent.send(mActivity, 0 /* code */, intent);
                }
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    /**
     * The {@link PurchaseObserver} class uses the {@link
     * Handler} that was specified in the {@link PurchaseObserver#PurchaseObserver} constructor to
     * post the new purchase state to the UI.
     *
     * @param purchaseState      the item purchase information
     * @param productId          the product id of the item
     * @param orderId            the order id value of the purchase
     * @param purchaseTime       the purchase time in milliseconds
     * @param developerPayload   the developer payload
     * @param signedData         the signed data
     * @param signature          the signature
     */
    void postPurchaseStateChange(
            final Consts.PurchaseState purchaseState, final String productId, final String orderId,
            final long purchaseTime, final String developerPayload, final String signedData,
            final String signature) {
        // Posting through the handler runs onPurchaseStateChange on the handler's looper thread,
        // not on the calling thread; subclasses may rely on this to update the UI.
        mHandler.post(
                new Runnable() {
                    public void run() {
                        PurchaseObserver.this.onPurchaseStateChange(
                                purchaseState, productId, orderId, purchaseTime,
                                developerPayload, signedData, signature);
                    }
                }
        );
    }

    /**
     * The getter and setter are synchronized on this observer, but startBuyPageActivity reads
     * mActivity without that lock.
     */
    public synchronized Activity getmActivity() {
        return mActivity;
    }

    public synchronized void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }


}
