/*
 * Shared base for store-specific purchase plugins. It works out the store SKU for a request,
 * either from the transaction itself or from the "sku"→"mappings" object in the plugin's envars.
 * It also keeps an in-memory map of requests keyed by transaction id and runs the common checks
 * before checkout. A subclass calls prepareIap before opening its store checkout. prepareIap
 * stores the resolved SKU and persists the transaction, or reports failure through the request's
 * listener when there is no SKU or the store is unavailable. loadIapRequests refills the map from
 * persisted transactions for one plugin name and state.
 */
package galnofen.android.iap;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.iap.IapTransaction.SDK_ERROR;
import galnofen.android.iap.IapTransaction.TransactionState;

abstract public class BaseIapPlugin extends BasePlugin implements IapPlugin {

    private static final String KEY_SKU = "sku";
    private static final String KEY_SKU_MAPPINGS = "mappings";

    /**
     * Requests keyed by transaction id. The reference is never swapped in this class, so every
     * accessor works on the same HashMap.
     */
    private AtomicReference<HashMap<String, IapRequest>> iapRequests = new AtomicReference<HashMap<String, IapRequest>>(new HashMap<String, IapRequest>());

    @Override
    public void init() {
        // Called only for its side effect: getInstance boots Galnofen and runs Iap.init on first
        // use. The returned singleton is discarded.
        Iap.getInstance(getGalnofenContext().getContext());
    }

    /**
     * True only when the envars map this app SKU; a SKU already carried on a transaction is not
     * considered here.
     */
    public boolean hasSku(String sku) {
        return getAppStoreSku(sku) != null;
    }

    protected void addIapRequest(String requestId, IapRequest iapRequest) {
        iapRequests.get().put(requestId, iapRequest);
    }

    protected void removeIapRequest(String requestId) {
        iapRequests.get().remove(requestId);
    }

    protected IapRequest getIapRequest(String requestId) {
        return iapRequests.get().get(requestId);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller change this plugin's pending
     * requests.
     */
    protected Map<String, IapRequest> getIapRequestMap() {
        return iapRequests.get();
    }

    /**
     * A stored request whose transaction id is already in the map replaces the existing entry.
     * Entries not in the loaded list are kept.
     */
    protected synchronized void loadIapRequests(String iapPluginName, IapTransaction.TransactionState transactionState) {
        List<IapRequest> iapReqs = Iap.getInstance(getGalnofenContext().getContext()).getIapRequests(iapPluginName, transactionState);

        for (IapRequest iapRequest : iapReqs) {
            iapRequests.get().put(iapRequest.getIapTransaction().getTransactionId(), iapRequest);
        }
    }

    public String getAppStoreSku(String userSku) {
        String s = null;
        try {
            // If "sku" or "mappings" is absent, optJSONObject returns null and the next call
            // throws. The catch swallows it, so the result is null. A missing userSku also yields
            // the null fallback.
            s = getEnvars().optJSONObject(KEY_SKU).optJSONObject(KEY_SKU_MAPPINGS).optString(userSku, null);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * The transaction's own store SKU wins. For example, "" or null with envars mapping
     * "coins"→"store.coins" resolves to "store.coins".
     */
    protected String getAppStoreSku(IapRequest iapRequest) {
        IapTransaction iapTransaction = iapRequest.getIapTransaction();
        String appStoreSku = iapTransaction.getAppStoreSku();
        String appSku = iapTransaction.getAppSku();

        // use appStoreSku if available, otherwise use envars sku mappings
        if (appStoreSku == null || appStoreSku.equals("")) {
            appStoreSku = getAppStoreSku(appSku);
        }

        return appStoreSku;
    }

    /**
     * Returns true only when the caller may open the store checkout. On either failure the
     * listener's onIapFailed runs and false is returned.
     */
    protected boolean prepareIap(IapRequest iapRequest) {
        boolean continueProcess = false;
        IapPluginListener iapPluginListener = iapRequest.getIapPluginListener();
        IapTransaction iapTransaction = iapRequest.getIapTransaction();
        String appStoreSku = getAppStoreSku(iapRequest);

        if (appStoreSku == null) {
            iapTransaction.setSdkError(SDK_ERROR.MISSING_SKU);
            iapPluginListener.onIapFailed(iapRequest, new GalnofenException("no appStore sku"));
        } else {
            iapTransaction.setAppStoreSku(appStoreSku);
            // Saved before the availability check so the resolved SKU is persisted even when the
            // purchase then fails.
            iapRequest.getManager().getIapStore().save(iapTransaction);

            if (!isIapAvailable()) {
                iapTransaction.setSdkError(SDK_ERROR.IAP_NOT_AVAILABLE);
                iapPluginListener.onIapFailed(iapRequest, new GalnofenException("Iap is not available"));
            } else {
                // Checkout marks the store UI as started. If the app dies here,
                // Iap.loadTransactions turns this state into PendingCancel for stores other than
                // "google".
                iapRequest.getIapTransaction().setTransactionState(TransactionState.Checkout);
                iapRequest.getManager().getIapStore().save(iapTransaction);
                continueProcess = true;
            }
        }
        return continueProcess;
    }

    /**
     * getApplicationInfo throws when the package is not installed. The catch turns that into
     * false.
     */
    protected boolean isPackageAvailable(String packageName) {
        boolean b = false;
        PackageManager packageManager = getGalnofenContext().getContext().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
            b = true;
        } catch (Exception e) {
        }
        return b;
    }
}
