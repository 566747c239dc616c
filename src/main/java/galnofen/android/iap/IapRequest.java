/*
 * Bundles what a store plugin needs for one checkout: the transaction to update, the listener to
 * report to, the Iap manager whose store persists it, and the Activity. The Activity is null for
 * requests rebuilt from storage.
 */
package galnofen.android.iap;

import android.app.Activity;

public class IapRequest {
    IapTransaction iapTransaction;
    IapPluginListener iapPluginListener;
    Iap manager;
    Activity activity;

    public IapRequest(IapTransaction iapTransaction, IapPluginListener iapPluginListener, Iap manager, Activity activity) {
        this.iapTransaction = iapTransaction;
        this.iapPluginListener = iapPluginListener;
        this.manager = manager;
        this.activity = activity;
    }

    public IapTransaction getIapTransaction() {
        return iapTransaction;
    }

    public IapPluginListener getIapPluginListener() {
        return iapPluginListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public Iap getManager() {
        return manager;
    }

}
