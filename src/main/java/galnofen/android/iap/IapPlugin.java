/*
 * Store plugin contract: start a checkout and report whether the store is available.
 */
package galnofen.android.iap;

import galnofen.android.core.plugin.interfaces.Plugin;

public interface IapPlugin extends Plugin {
    public void requestPurchase(IapRequest iapRequest);
    public boolean isIapAvailable();
}
