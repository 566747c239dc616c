package galnofen.android.plugins.googleiap;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import galnofen.android.plugins.googleiap.Consts.PurchaseState;
import galnofen.android.plugins.googleiap.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends requests to the Android Market billing service and passes its answers to
 * {@link ResponseHandler}. An instance made by the app (with {@link #setContext}) sends purchase
 * requests; the instance Android starts for {@link BillingReceiver} fetches and confirms the
 * purchase notifications.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * The market service is shared by every instance of this class in the process; it is null
     * until a bind completes.
     */
    private static IMarketBillingService mService;

    /** Requests waiting for the market service to be bound. */
    private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /** Requests sent to the market, by request id, until their response code arrives. */
    private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A request to the market service. startId is the start id of the service command that made
     * it, or -1 for requests from the app's own instance.
     */
    abstract class BillingRequest {
        private final int mStartId;
        protected long mRequestId;

        public BillingRequest(int startId) {
            mStartId = startId;
        }

        /**
         * Runs the request now if the market service is bound, otherwise binds and queues it.
         *
         * @return false when the market service can't be bound
         */
        public boolean runRequest() {
            // Sent right away when the shared market service is already bound.
            if (runIfConnected()) {
                return true;
            }
            // Binding completes asynchronously, so the request waits in mPendingRequests until
            // onServiceConnected. True here means queued, not sent.
            if (bindToMarketBillingService()) {
                synchronized (BillingService.class) {
                    mPendingRequests.add(this);
                }
                return true;
            }
            return false;
        }

        /**
         * @return true when the request was sent
         */
        public boolean runIfConnected() {
            if (mService != null) {
                try {
                    mRequestId = run();
                    // A negative id means no response code will follow, so only ids of 0 or above
                    // are tracked.
                    if (mRequestId >= 0) {
                        synchronized (BillingService.class) {
                            mSentRequests.put(mRequestId, this);
                        }
                    }
                    // Requests made for a service command stop their own start id once sent; the
                    // app's requests use -1 and stop nothing.
                    if (mStartId >= 0) {
                        stopSelf(mStartId);
                    }
                    return true;
                } catch (RemoteException e) {
                    Log.w(TAG, "remote billing service crashed", e);
                    // Clearing the service makes runRequest rebind and queue the request.
                    mService = null;
                }
            }
            return false;
        }

        /**
         * Sends the request.
         *
         * @return the request id the market gave, or BILLING_RESPONSE_INVALID_REQUEST_ID when no
         *         response code will follow
         */
        abstract protected long run() throws RemoteException;

        /**
         * Called when the market's response code for this request arrives.
         */
        protected void responseCodeReceived(ResponseCode responseCode) {
        }

        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.MARKET_BILLING_API_VERSION);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }
    }

    /**
     * Asks whether in-app billing is supported; the answer goes to
     * {@link ResponseHandler#checkBillingSupportedResponse}.
     */
    class CheckBillingSupported extends BillingRequest {
        public CheckBillingSupported() {
            super(-1);
        }

        @Override
        protected long run() throws RemoteException {
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            // A missing code counts as RESULT_ERROR, so billing is reported unsupported.
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK.ordinal());
            // Answered synchronously above, so there is nothing to track.
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    /**
     * Requests the purchase of an item. The buy page goes to
     * {@link ResponseHandler#buyPageIntentResponse}, the response code to
     * {@link ResponseHandler#responseCodeReceived}.
     */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String itemId, String developerPayload) {
            super(-1);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // The payload is left out of the request when null; such a purchase then comes back
            // without one.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = mService.sendBillingRequest(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            if (pendingIntent == null) {
                // The market refused the request at once: no buy page and no later response code.
                ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
                        ResponseCode.RESULT_ERROR.ordinal()));
                // With no buy page, RESULT_OK is turned into RESULT_ERROR so the request cannot
                // look accepted.
                responseCodeReceived(responseCode == ResponseCode.RESULT_OK ? ResponseCode.RESULT_ERROR : responseCode);
                return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            }
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            // A missing id gives the invalid id, and the request is then not tracked.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            // ResponseHandler gets this service, the request and the code, together with the id
            // the market gave.
            ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode, mRequestId);
        }
    }

    /**
     * Named by {@link PurchaseObserver} and {@link ResponseHandler}; no restore request is sent.
     */
    public class RestoreTransactions {
    }

    /**
     * Sends notification ids to the market: GET_PURCHASE_INFORMATION fetches the purchase states
     * behind IN_APP_NOTIFY notifications (they come back as a PURCHASE_STATE_CHANGED broadcast),
     * CONFIRM_NOTIFICATIONS tells the market they were handled, so it stops sending them.
     */
    class NotificationsRequest extends BillingRequest {
        private final String mMethod;
        private final String[] mNotifyIds;

        public NotificationsRequest(int startId, String method, String[] notifyIds) {
            super(startId);
            mMethod = method;
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle(mMethod);
            // A fresh random nonce for each request.
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /**
     * Lets an instance made by the app bind to the market service.
     */
    public void setContext(Context context) {
        // Gives an instance the app created itself a base context, which getPackageName and
        // bindService need.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients never bind to this service; it only handles started commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent, startId);
        // Not restarted after being killed. A null intent is still handled below and only stops
        // the start id.
        return START_NOT_STICKY;
    }

    /**
     * Handles a market broadcast passed on by {@link BillingReceiver}.
     */
    private void handleCommand(Intent intent, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (Consts.ACTION_NOTIFY.equals(action)) {
            // Each IN_APP_NOTIFY broadcast carries a single notification id.
            String[] notifyIds = new String[]{intent.getStringExtra(Consts.NOTIFICATION_ID)};
            if (!new NotificationsRequest(startId, "GET_PURCHASE_INFORMATION", notifyIds).runRequest()) {
                // When binding fails the command is stopped here. Otherwise the request stops it
                // once sent.
                stopSelf(startId);
            }
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                    intent.getStringExtra(Consts.INAPP_SIGNATURE));
        } else {
            if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
                checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID),
                        ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
            }
            // Response codes are handled synchronously, so this start id ends at once, as it does
            // for unknown actions.
            stopSelf(startId);
        }
    }

    private boolean bindToMarketBillingService() {
        try {
            // setPackage makes the intent explicit to the market app, as bindService requires of
            // service intents on newer Android. A missing permission throws SecurityException.
            return bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"),
                    this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "security exception binding the market billing service", e);
        }
        return false;
    }

    /**
     * @return false when the market billing service can't be bound, so no answer will come
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    /**
     * @param developerPayload comes back unchanged with the purchase state of this order
     * @return false when the market billing service can't be bound
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    /**
     * Passes each order of a PURCHASE_STATE_CHANGED broadcast to {@link ResponseHandler}, then
     * confirms the notifications of the orders that it took.
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            // signedData holds {"orders": [...]}. With no orders array, nothing is passed on and
            // the command just stops.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // A missing orderId becomes "" and a missing payload null. Missing productId,
                // purchaseState or purchaseTime throws and ends the loop.
                boolean taken = ResponseHandler.purchaseResponse(this, PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null), signedData, signature);
                // Only orders that ResponseHandler took are confirmed; the market keeps sending
                // notifications for the rest.
                if (taken && order.has("notificationId")) {
                    notifyIds.add(order.getString("notificationId"));
                }
            }
        } catch (JSONException e) {
            // Orders read before the error are still confirmed below.
            Log.e(TAG, "bad purchase data: " + signedData, e);
        }
        // With nothing to confirm, or no way to bind, the command stops here.
        if (notifyIds.isEmpty() || !new NotificationsRequest(startId, "CONFIRM_NOTIFICATIONS",
                notifyIds.toArray(new String[0])).runRequest()) {
            stopSelf(startId);
        }
    }

    /**
     * Hands the response code of a sent request to that request.
     */
    private void checkResponseCode(long requestId, ResponseCode responseCode) {
        BillingRequest request;
        synchronized (BillingService.class) {
            // Removed, so each request handles at most one response code.
            request = mSentRequests.remove(requestId);
        }
        if (request != null) {
            request.responseCodeReceived(responseCode);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Static, so every instance, whether created by the app or started by Android, uses this
        // binding.
        mService = IMarketBillingService.Stub.asInterface(service);
        LinkedList<BillingRequest> pending;
        synchronized (BillingService.class) {
            // The queue is copied and cleared under the lock, and the remote calls run outside it.
            // runIfConnected takes the same lock itself.
            pending = new LinkedList<BillingRequest>(mPendingRequests);
            mPendingRequests.clear();
        }
        for (BillingRequest request : pending) {
            if (!request.runIfConnected()) {
                // A request that still cannot run after the bind gets RESULT_SERVICE_UNAVAILABLE
                // through its own handler.
                request.responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With no service, the next request binds again.
        mService = null;
    }
}
