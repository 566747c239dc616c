package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin handed the saved install-referrer intent.
 */
public interface InstallReferralPlugin extends Plugin {

    /**
     * Receives the saved install-referrer intent along with a context to act on it.
     */
    void onInstall(Context context, Intent intent);
}
