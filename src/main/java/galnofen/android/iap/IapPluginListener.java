/*
 * Receives a store plugin's checkout outcome (success, failure with cause, or cancellation) for
 * one request.
 */
package galnofen.android.iap;

import galnofen.android.core.exception.GalnofenException;

public interface IapPluginListener {
    public void onIapSuccess(IapRequest iapRequest);
    public void onIapFailed(IapRequest iapRequest, GalnofenException e);
    public void onIapCanceled(IapRequest iapRequest);
}
