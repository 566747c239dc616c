/*
 * Runs an in-app purchase from request to completion. requestPurchase asks the Galnofen server
 * ("iapBeginTx") to open a transaction, persists it as Init, picks the store plugin and hands it
 * an IapRequest, whose IapPluginListener receives the store's outcome. Each outcome is saved with
 * a Pending state and queued on the PostPurchaseProcessor. The processor walks each queued
 * transaction along stateRoutes, reporting to the server ("iapEndTx", then "iapAckEndTx"), firing
 * the app's success callback, and deleting the stored record once it reaches Complete. Access goes
 * through getInstance, which boots Galnofen and runs init; init resumes transactions left in the
 * store by an earlier run. App callbacks are posted on Galnofen's callback handler, and each
 * outcome is also logged as an event.
 */
package galnofen.android.iap;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.Galnofen;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHeader;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.iap.IapTransaction.SDK_ERROR;
import galnofen.android.iap.IapTransaction.TransactionState;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Iap {

    private static Logger log = new Logger(Iap.class);

    private static final Iap INSTANCE = new Iap();
    private IapStore iapStore;
    private PostPurchaseProcessor postPurchaseProcessor;
    /**
     * Static flag checked by getInstance so that init runs once per process.
     */
    private static boolean initialized = false;

    /**
     * Sent to the server as "purchaseStatus", chosen by getPurchaseStatus from the transaction
     * state.
     */
    public enum API_PURCHASE_STATUS {COMPLETED, FAILED, CANCELED}

    /**
     * Starts an in-app purchase for the given app SKU.
     * A {@link PurchaseCallback} must be registered before calling this.
     *
     * @param appSku   app SKU (product id).
     * @param activity Android Activity
     */
    public static void requestPurchase(final String appSku, final Activity activity) {
        // Any exception before the server responds, including a missing PurchaseCallback, is
        // reported through fail with an empty transaction id.
        try {
            Galnofen.logEvent("galnofen:iap:purchaseRequested", new HashMap<String, String>() {{
                put("appSku", appSku);
            }});

            // init
            getInstance(activity);

            // Required because fail, cancel and success cast the registered callback and call it.
            if (!Galnofen.hasCallback(PurchaseCallback.class)) {
                throw new GalnofenException("iapListener is not set");
            }

            // Gives queued transactions from earlier purchases another pass before a new one
            // starts.
            INSTANCE.postPurchaseProcessor.run();

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("appSku", appSku);

            // The server creates the transaction. Its response supplies txId, appStore and
            // appStoreSku, and each is null when absent.
            Galnofen.INSTANCE.getApiManager().Api().withMethod("iapBeginTx").withParams(params).withListeners(new ApiListener() {
                @Override
                public void apiSuccess(Api request) {
                    IapTransaction iapTransaction = null;
                    try {
                        JSONObject response = request.getApiResponse().getParams();

                        String transactionId = response.optString("txId", null);
                        String appStore = response.optString("appStore", null);
                        String appStoreSku = response.optString("appStoreSku", null);

                        // save iap transaction record
                        iapTransaction = new IapTransaction(transactionId, appSku, appStoreSku, TransactionState.Init, appStore, "", SDK_ERROR.NO_ERROR);
                        // Persisted as Init before the plugin is chosen, so if the app dies before
                        // checkout, loadTransactions later turns it into PendingCancel and the
                        // server is told.
                        INSTANCE.iapStore.save(iapTransaction);
                        // request purchase
                        log.i(iapTransaction.toString());

                        // Throws when no store name can be resolved. Any exception from here or
                        // from the plugin's requestPurchase, including a null plugin, ends up in
                        // the catch below.
                        IapPlugin iapPlugin = INSTANCE.getIapPlugin(iapTransaction);

                        IapRequest iapRequest = new IapRequest(iapTransaction, new IapPluginListener(), INSTANCE, activity);
                        iapPlugin.requestPurchase(iapRequest);

                    } catch (Exception e) {
                        // With a transaction in hand, the failure is queued as PendingFail with
                        // MISSING_PLUGIN so the processor reports it to the server. Without one,
                        // only the app and the event log are told.
                        if (iapTransaction != null) {
                            fail(new GalnofenException("failed to get Iap plugin"), appSku, iapTransaction.getTransactionId());

                            // failed to get iap plugin!
                            iapTransaction.setSdkError(SDK_ERROR.MISSING_PLUGIN);
                            iapTransaction.setTransactionState(TransactionState.PendingFail);
                            INSTANCE.iapStore.save(iapTransaction);
                            INSTANCE.postPurchaseProcessor.add(iapTransaction);
                        } else {
                            fail(new GalnofenException("failed to get Iap plugin"), appSku, "");
                        }
                    }
                }

                @Override
                public void apiFailed(Api request, List<GalnofenException> muerisExceptionList) {
                    // No transaction exists yet, so the transaction id is empty.
                    logIapServerError(request, muerisExceptionList, appSku, "");
                    fail(new GalnofenException("failed to connect to galnofen server to init transaction"), appSku, "");
                }
            }).execute();

        } catch (Exception e) {
            fail(new GalnofenException(e), appSku, "");
        }
    }

    /**
     * Builds the store over Galnofen's store and creates the processor. resume then loads and
     * processes every stored transaction before any new purchase.
     */
    public void init() {
        this.iapStore = new IapStore(Galnofen.INSTANCE.getStore());
        this.postPurchaseProcessor = new PostPurchaseProcessor();
        this.postPurchaseProcessor.resume();
        initialized = true;
    }

    /**
     * The app callback runs on Galnofen's callback handler, not on the caller's thread. The event
     * is logged right away.
     */
    private static void fail(final GalnofenException e, final String appSku, final String transactionId) {
        log.d("iapFailed sku:%s exception:%s", appSku, e);

        Galnofen.INSTANCE.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                ((PurchaseCallback) Galnofen.getCallback(PurchaseCallback.class)).onPurchaseFail(appSku, e);
            }
        });

        Galnofen.logEvent("galnofen:iap:purchaseFailed", new HashMap<String, String>() {{
            put("sku", appSku);
            put("txId", transactionId);
        }});
    }

    private static void cancel(final String appSku, final String transactionId) {
        log.d("iapCanceled sku:%s", appSku);

        Galnofen.INSTANCE.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                ((PurchaseCallback) Galnofen.getCallback(PurchaseCallback.class)).onPurchaseCancel(appSku);
            }
        });

        Galnofen.logEvent("galnofen:iap:purchaseCanceled", new HashMap<String, String>() {{
            put("sku", appSku);
            put("txId", transactionId);
        }});
    }

    private static void success(final String appSku, final String transactionId) {
        log.d("iapSuccess sku:%s", appSku);

        Galnofen.INSTANCE.getCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                ((PurchaseCallback) Galnofen.getCallback(PurchaseCallback.class)).onPurchaseComplete(appSku);
            }
        });

        Galnofen.logEvent("galnofen:iap:purchaseCompleted", new HashMap<String, String>() {{
            put("sku", appSku);
            put("txId", transactionId);
        }});
    }

    /**
     * Logs "galnofen:iap:srvError" only for a network failure or a 5xx reply. The first
     * IOException found, raw or wrapped, is logged by class name and ends the method. Otherwise a
     * status such as 503 logs "HTTP 503", while 404 logs nothing.
     */
    private static void logIapServerError(Api request, List<GalnofenException> muerisExceptionList, String appSku, String transactionId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sku", appSku);
        params.put("txId", transactionId);

        for (GalnofenException e : muerisExceptionList) {
            // Unwraps the cause so an IOException wrapped in a GalnofenException is still
            // recognised.
            Throwable encapsulatedException = (e.hasEncapsulatedException() ? e.getEncapsulatedException() : e);
            if (encapsulatedException instanceof IOException) {
                params.put("error", encapsulatedException.getClass().getName());
                Galnofen.logEvent("galnofen:iap:srvError", params);
                return;
            }
        }

        if (request != null && request.getApiResponse() != null) {
            int statusCode = request.getApiResponse().getStatusCode();
            if (statusCode >= 500 && statusCode < 600) {
                params.put("error", "HTTP " + Integer.toString(statusCode));
                Galnofen.logEvent("galnofen:iap:srvError", params);
            }
        }
    }

    public class PostPurchaseProcessor {
        CopyOnWriteArrayList<IapTransaction> todoList = new CopyOnWriteArrayList<IapTransaction>();
        CopyOnWriteArrayList<IapTransaction> runningList = new CopyOnWriteArrayList<IapTransaction>();
        /**
         * Default next state after a step succeeds. For example,
         * PendingVerify→Verified→PendingSuccessCallback→Complete, and PendingFail→Failed→Complete.
         * Init, Checkout and Complete have no route.
         */
        private HashMap<TransactionState, TransactionState> stateRoutes = new HashMap<IapTransaction.TransactionState, IapTransaction.TransactionState>() {{
            put(TransactionState.PendingCancel, TransactionState.Canceled);
            put(TransactionState.PendingFail, TransactionState.Failed);
            put(TransactionState.PendingVerify, TransactionState.Verified);
            put(TransactionState.Verified, TransactionState.PendingSuccessCallback);
            put(TransactionState.Canceled, TransactionState.Complete);
            put(TransactionState.Failed, TransactionState.Complete);
            put(TransactionState.PendingSuccessCallback, TransactionState.Complete);
        }};

        /**
         * Queues every stored transaction, then processes them.
         */
        public void resume() {
            loadTransactions();
            run();
        }

        public synchronized void run() {
            for (IapTransaction iapTransaction : todoList) {
                if (!runningList.contains(iapTransaction)) {
                    runningList.add(iapTransaction);
                    // Server calls here are asynchronous, so the running mark stays set until
                    // their listener moves or removes the transaction.
                    processIapTransaction(iapTransaction);
                }
            }
        }

        /**
         * Only queues. Callers call run afterwards to start the work.
         */
        public void add(IapTransaction iapTransaction) {
            todoList.add(iapTransaction);
        }

        public void processIapTransaction(final IapTransaction iapTransaction) {
            log.i(iapTransaction.toString());

            try {
                // States with no case here (Init, Checkout) keep their running mark and are not
                // retried in this process.
                switch (iapTransaction.getTransactionState()) {
                    // Settled outcomes are acknowledged with "iapAckEndTx". On success, Verified
                    // routes to PendingSuccessCallback, while Failed and Canceled route to
                    // Complete.
                    case Verified:
                    case Failed:
                    case Canceled:
                        // acknowledge purchase
                        Galnofen.INSTANCE.getApiManager().Api().withMethod("iapAckEndTx").withParams(Iap.this.getApiParams(iapTransaction))
                                .withListeners(new ApiListener() {
                                    @Override
                                    public void apiSuccess(Api request) {
                                        goToNextState(iapTransaction);
                                    }

                                    @Override
                                    public void apiFailed(Api request, List<GalnofenException> muerisExceptionList) {
                                        logIapServerError(request, muerisExceptionList, iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                                        // A retryable failure drops the transaction from the queue
                                        // but keeps its stored record, so the next resume picks it
                                        // up. A non-retryable one also deletes the record.
                                        if (request.getApiResponse().shouldRetry()) {
                                            remove(iapTransaction, false);
                                        } else {
                                            remove(iapTransaction, true);
                                        }
                                    }
                                }).execute();
                        break;
                    // The success callback fires only after server verification and
                    // acknowledgement.
                    case PendingSuccessCallback:
                        // call success callback
                        if (Galnofen.hasCallback(PurchaseCallback.class)) {
                            success(iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                            // The route takes PendingSuccessCallback to Complete, whose case then
                            // deletes the record.
                            goToNextState(iapTransaction, null);
                        } else {
                            // need to try next time when callback present!
                            runningList.remove(iapTransaction);
                        }
                        break;
                    case PendingCancel:
                    case PendingFail:
                        // Reports the cancel or failure with "iapEndTx". On success it routes to
                        // Canceled or Failed, which are then acknowledged.
                        Galnofen.INSTANCE.getApiManager().Api().withMethod("iapEndTx").withParams(Iap.this.getApiParams(iapTransaction))
                                .withListeners(new ApiListener() {
                                    @Override
                                    public void apiSuccess(Api request) {
                                        goToNextState(iapTransaction);
                                    }

                                    @Override
                                    public void apiFailed(Api request, List<GalnofenException> muerisExceptionList) {
                                        logIapServerError(request, muerisExceptionList, iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                                        if (request.getApiResponse().shouldRetry()) {
                                            remove(iapTransaction, false);
                                        } else {
                                            remove(iapTransaction, true);
                                        }
                                    }
                                }).execute();
                        break;
                    // The parameters carry purchaseStatus COMPLETED and the store's purchase
                    // response for the server to check.
                    case PendingVerify:
                        // verify with galnofen server
                        Galnofen.INSTANCE.getApiManager().Api().withMethod("iapEndTx").withParams(Iap.this.getApiParams(iapTransaction))
                                .withListeners(new ApiListener() {
                                    @Override
                                    public void apiSuccess(Api request) {
                                        // Set explicitly rather than routed; the route would reach
                                        // the same Verified.
                                        goToNextState(iapTransaction, TransactionState.Verified);
                                    }

                                    @Override
                                    public void apiFailed(Api request, List<GalnofenException> muerisExceptionList) {
                                        logIapServerError(request, muerisExceptionList, iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                                        if (request.getApiResponse().shouldRetry()) {
                                            // need to do this next time until server respond good
                                            remove(iapTransaction, false);
                                        } else {
                                            // bad response, mark the transaction as failed
                                            fail(new GalnofenException("verification failed"), iapTransaction.getAppSku(), iapTransaction.getTransactionId());
                                            goToNextState(iapTransaction, TransactionState.Failed);
                                        }
                                    }
                                }).execute();
                        break;
                    case Complete:
                        // remove transaction
                        remove(iapTransaction, true);
                        break;
                }
            } catch (Exception e) {
            }
        }

        /**
         * removeStoreRecord false keeps the persisted record, so the transaction comes back on the
         * next loadTransactions.
         */
        private synchronized void remove(IapTransaction iapTransaction, boolean removeStoreRecord) {
            if (todoList.contains(iapTransaction)) {
                todoList.remove(iapTransaction);
            }
            if (runningList.contains(iapTransaction)) {
                runningList.remove(iapTransaction);
            }
            if (removeStoreRecord) {
                iapStore.remove(iapTransaction);
            }
        }

        private void goToNextState(IapTransaction iapTransaction) {
            goToNextState(iapTransaction, null);
        }

        /**
         * An explicit state overrides stateRoutes. With no route, the transaction leaves the queue
         * but stays stored.
         */
        private void goToNextState(IapTransaction iapTransaction, TransactionState state) {
            TransactionState nextState;
            if (state == null) {
                nextState = stateRoutes.get(iapTransaction.getTransactionState());
            } else {
                nextState = state;
            }

            if (nextState == null) {
                // no route for this state, drop it from the queue
                remove(iapTransaction, false);
            } else {
                // update state and rerun
                iapTransaction.setTransactionState(nextState);
                // Saved before rerunning so a crash mid-step resumes from the new state.
                iapStore.save(iapTransaction);

                // Clearing the running mark lets the run below process the same transaction in its
                // new state right away.
                runningList.remove(iapTransaction);
                run();
            }
        }

        private void retry(IapTransaction iapTransaction) {
            runningList.remove(iapTransaction);
            run();
        }

        /**
         * Repairs states left by an interrupted run. Init means checkout was never shown, and
         * Checkout for any store except "google" means checkout was started; both become
         * PendingCancel. A "google" Checkout stays as is. These changes are persisted only when
         * the transaction later moves on through goToNextState.
         */
        public void loadTransactions() {
            List<IapTransaction> iapTransactions = iapStore.getAll();
            for (IapTransaction iapTransaction : iapTransactions) {
                if (iapTransaction.getTransactionState() == TransactionState.Init) {
                    // checkout was not shown
                    iapTransaction.setTransactionState(TransactionState.PendingCancel);
                }
                if (iapTransaction.getTransactionState() == TransactionState.Checkout) {

                    if (!iapTransaction.getAppStore().equals("google")) {
                        // checkout was started
                        iapTransaction.setTransactionState(TransactionState.PendingCancel);
                    }
                }
            }
            // All stored transactions are queued, including Complete ones, which run then deletes.
            todoList.addAll(iapTransactions);
        }
    }

    // iap callbacks
    public static class IapPluginListener implements galnofen.android.iap.IapPluginListener {

        /**
         * The store's success is only provisional. It is saved as PendingVerify before queueing,
         * so a crash still leaves a record to verify on resume, and the app hears of success only
         * after verification.
         */
        @Override
        public void onIapSuccess(IapRequest iapRequest) {
            IapTransaction iapTransaction = iapRequest.getIapTransaction();
            // save pending verify record
            iapTransaction.setTransactionState(TransactionState.PendingVerify);
            INSTANCE.iapStore.save(iapTransaction);

            INSTANCE.postPurchaseProcessor.add(iapTransaction);
            INSTANCE.postPurchaseProcessor.run();
        }

        @Override
        public void onIapFailed(IapRequest iapRequest, GalnofenException e) {
            IapTransaction iapTransaction = iapRequest.getIapTransaction();
            // save failed record
            iapTransaction.setTransactionState(TransactionState.PendingFail);
            INSTANCE.iapStore.save(iapTransaction);

            fail(e, iapRequest.getIapTransaction().getAppSku(), iapTransaction.getTransactionId());

            INSTANCE.postPurchaseProcessor.add(iapTransaction);
            INSTANCE.postPurchaseProcessor.run();
        }

        @Override
        public void onIapCanceled(IapRequest iapRequest) {
            IapTransaction iapTransaction = iapRequest.getIapTransaction();
            // save cancel record
            iapTransaction.setTransactionState(TransactionState.PendingCancel);
            INSTANCE.iapStore.save(iapTransaction);

            cancel(iapRequest.getIapTransaction().getAppSku(), iapTransaction.getTransactionId());

            INSTANCE.postPurchaseProcessor.add(iapTransaction);
            INSTANCE.postPurchaseProcessor.run();
        }
    }


    /**
     * Every access goes through here so Galnofen is booted and init runs on first use.
     */
    static Iap getInstance(Context context) {
        // Called on every access, so callers need not boot Galnofen first.
        Galnofen.boot(context);
        if (!initialized) INSTANCE.init();
        return INSTANCE;
    }

    public IapStore getIapStore() {
        return iapStore;
    }

    /**
     * Rebuilt requests carry a null Activity, and each gets a fresh IapPluginListener tied to this
     * singleton.
     */
    public List<IapRequest> getIapRequests(String iapPluginName, TransactionState transactionState) {
        ArrayList<IapRequest> iapRequests = new ArrayList<IapRequest>();
        List<IapTransaction> iapTransactions = iapStore.getTransactions(iapPluginName, transactionState);
        for (IapTransaction iapTransaction : iapTransactions) {
            iapRequests.add(new IapRequest(iapTransaction, new IapPluginListener(), this, null));
        }
        return iapRequests;
    }

    /**
     * Records the resolved store name on the transaction. The plugin is looked up as store name
     * plus "iap"; for example, "google" gives "googleiap".
     */
    public IapPlugin getIapPlugin(IapTransaction iapTransaction) throws GalnofenException {
        String appStoreName = getAppStoreName(iapTransaction);
        if (appStoreName == null || appStoreName.equals("")) {
            iapTransaction.setSdkError(SDK_ERROR.MISSING_APPSTORE);
            throw new GalnofenException("no valid appStore");
        }
        iapTransaction.setAppStore(appStoreName);

        IapPlugin iapPlugin = (IapPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin(appStoreName + "iap");
        return iapPlugin;
    }

    /**
     * The transaction's own store name wins. Otherwise, with exactly one IapPlugin, the text
     * before its first "iap" is used (for example, "amazoniap" gives "amazon"). Otherwise
     * "app"→"appStore" from the API header is used. Any exception yields null.
     */
    private String getAppStoreName(IapTransaction iapTransaction) {
        String appStoreName = iapTransaction.getAppStore();
        try {
            if (appStoreName == null || appStoreName.equals("")) {
                LinkedList<IapPlugin> iapPlugins = Galnofen.INSTANCE.getPluginManager().getPlugins(IapPlugin.class);
                if (iapPlugins.size() == 1) {
                    // there is only one plugin, so just use it
                    appStoreName = iapPlugins.get(0).getName().split("iap")[0];
                } else {
                    // take the appStore from the api header
                    appStoreName = new JSONObject(new ApiHeader(Galnofen.INSTANCE.getPluginManager().getPluginContext().getGalnofenContext()).get()).optJSONObject("app").optString("appStore", null);
                }
            }
        } catch (Exception e) {
            appStoreName = null;
        }
        return appStoreName;
    }

    /**
     * Builds the server parameters for "iapEndTx" and "iapAckEndTx". appStore and appStoreSku are
     * added only when set.
     */
    private Map<String, Object> getApiParams(IapTransaction iapTransaction) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("txId", iapTransaction.getTransactionId());
        if (iapTransaction.getAppStore() != null) params.put("appStore", iapTransaction.getAppStore());
        if (iapTransaction.getAppStoreSku() != null) params.put("appStoreSku", iapTransaction.getAppStoreSku());
        params.put("appSku", iapTransaction.getAppSku());
        try {
            // Included only when the stored purchase response parses as a JSON object.
            params.put("purchaseResponse", new JSONObject(iapTransaction.getPurchaseResponse()));
        } catch (JSONException e) {
            // ignore
        }
        // Omitted for Init, Checkout and Complete, which have no status.
        if (getPurchaseStatus(iapTransaction.getTransactionState()) != null) {
            params.put("purchaseStatus", getPurchaseStatus(iapTransaction.getTransactionState()));
        }
        // Sent by name only when an SDK error was recorded, such as MISSING_SKU.
        if (iapTransaction.getSdkError() != SDK_ERROR.NO_ERROR) {
            params.put("sdkError", iapTransaction.getSdkError().name());
        }
        return params;
    }

    /**
     * Pending and settled forms of an outcome map to the same status. For example, PendingFail and
     * Failed both give "FAILED".
     */
    private String getPurchaseStatus(TransactionState transactionState) {
        String s;
        switch (transactionState) {
            case Verified:
            case PendingVerify:
            case PendingSuccessCallback:
                s = API_PURCHASE_STATUS.COMPLETED.name();
                break;
            case Failed:
            case PendingFail:
                s = API_PURCHASE_STATUS.FAILED.name();
                break;
            case Canceled:
            case PendingCancel:
                s = API_PURCHASE_STATUS.CANCELED.name();
                break;
            default:
                s = null;
        }
        return s;
    }
}
