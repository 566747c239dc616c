package galnofen.android.plugins.googleiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Android Market billing broadcasts and passes each one, with its extras, on to
 * {@link BillingService}, which talks to the market service.
 */
public class BillingReceiver extends BroadcastReceiver {
    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Consts.ACTION_NOTIFY.equals(action) || Consts.ACTION_RESPONSE_CODE.equals(action)
                || Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            // Copying the intent keeps its action and extras; only the target changes to
            // BillingService.
            context.startService(new Intent(intent).setClass(context, BillingService.class));
        } else {
            // Other actions are logged and dropped without starting the service.
            Log.w(TAG, "unexpected action: " + action);
        }
    }
}
