/*
 * Connects the Galnofen plugin interfaces to the AppDriver SDK. init and onEnvarsChange read the
 * site credentials from envars and register with AppDriverTracker; loadTakeover opens the SDK's
 * promotion activity; analytics and PPA calls are passed on to the SDK. Listeners of a shown
 * takeover are kept in a list and told the takeover was dismissed on the next onResume.
 * currentSiteId remembers the last registered site, so a repeated init or envar change with the
 * same site id does not register again.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverLogIntentServiceClient;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class AppdriverPlugin extends BasePlugin
implements
EnvarsListener,
TakeoverPlugin,
galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
galnofen.android.core.plugin.interfaces.PpaPlugin,
galnofen.android.core.plugin.interfaces.Plugin
{
    /**
     * siteId and siteKey are required. mediaId enables takeovers. refreshTime and refreshUrl take
     * effect only when both are set.
     */
    private static final String KEY_SITEID = "siteId";
    private static final String KEY_SITEKEY = "siteKey";
    private static final String KEY_MEDIAID = "mediaId";
    private static final String KEY_REFRESHTIME = "refreshTime";
    private static final String KEY_REFRESHURL = "refreshUrl";
    private static final String KEY_DEBUG = "debug";

    private Logger logger = new Logger(AppdriverPlugin.class);

    /**
     * Starts at zero, the same value that marks a missing siteId, so the first valid id always
     * triggers registration.
     */
    private int currentSiteId;
    /**
     * Holds the listeners of launched takeovers until the next onResume.
     */
    private AtomicReference<ArrayList<TakeoverListener>> takeoverListeners = new AtomicReference<ArrayList<TakeoverListener>>(
    		new ArrayList<TakeoverListener>());

    /**
     * Init Appdriver
     */
    @Override
    public void init()
    {
        int siteId = getEnvars().optInt(KEY_SITEID, 0);
        String siteKey = getEnvars().optString(KEY_SITEKEY, null);

        // Missing credentials throw here, while onEnvarsChange simply returns for the same input.
        if ((siteId == 0) || (siteKey == null)) {
            throw new RuntimeException("Appdriver Envars error");
        }

        // Example: if site 100 is already registered, another init with siteId 100 skips
        // requestAppDriver and only applies the refresh settings again.
        if (currentSiteId != siteId) {
            currentSiteId = siteId;
            // Test mode is set from the debug envar, false by default, before the registration
            // call.
            AppDriverTracker.setTestMode(getEnvars().optBoolean(KEY_DEBUG, false));
            AppDriverTracker.requestAppDriver(this.getGalnofenContext()
                    .getContext(),
                    siteId, siteKey);
        }

        int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
        String refreshUrl = getEnvars().optString(KEY_REFRESHURL,
                null);
        // Both values are needed; a zero refreshTime or a missing URL leaves the refresh setting
        // untouched.
        if ((refreshTime != 0) && (refreshUrl != null)) {
            AppDriverTracker.setRefresh(refreshTime, refreshUrl);
        }
    }

    /**
     * Init Appdriver with the new envars when envars have changes
     */
    @Override
    public void onEnvarsChange()
    {
        int siteId = getEnvars().optInt(KEY_SITEID, 0);
        String siteKey = getEnvars().optString(KEY_SITEKEY, null);

        // Invalid envars are ignored, so the previous registration stays in place.
        if ((siteId == 0) || (siteKey == null)) {
            return;
        }

        if (currentSiteId != siteId) {
            currentSiteId = siteId;
            AppDriverTracker.setTestMode(getEnvars().optBoolean(KEY_DEBUG, false));

            AppDriverTracker.requestAppDriver(this.getGalnofenContext()
                    .getContext(),
                    siteId, siteKey);
        }

        int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
        String refreshUrl = getEnvars().optString(KEY_REFRESHURL,
                null);
        if ((refreshTime != 0) && (refreshUrl != null)) {
            AppDriverTracker.setRefresh(refreshTime, refreshUrl);
        }
    }

    /**
     * load takeover with appdriver
     */
    @Override
    public void loadTakeover(String placement, TakeoverListener listener, Activity activity)
    {
        // Delegates to the full overload with an empty feature name.
        this.loadTakeover(placement, "", listener, activity);
    }

    /**
     * load takeover with appdriver
     */
    @Override
    public void loadTakeover(String placement, String featureName, TakeoverListener listener,
    		Activity activity)
    {
        // A mediaId of 0 means no takeover can be shown, so the listener gets the failure callback
        // instead.
        int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);

        if (mediaId != 0) {
    		// The listener is told loading finished before it is asked whether to show. If it
    		// declines, nothing is launched and it is not stored.
    		listener.didFinishedLoadingTakeover();
            if (listener.shouldShowTakeover()) {
    			Intent nextActivity = new Intent(activity, AppDriverFactory
    					.getPromotionClass(activity));
    			// The promotion activity receives the media id and the device install id as
    			// extras.
    			nextActivity.putExtra("MEDIA_ID", mediaId);
                nextActivity.putExtra("IDENTIFIER", getGalnofenContext().getDeviceId().getInstallId());
    			activity.startActivity(nextActivity);

    			// Stored so that onResume can send onDismissTakeover when this activity comes back
    			// to the foreground.
    			takeoverListeners.get().add(listener);
    		}
        } else {
            listener.didFailedToLoadTakeover();
        }

    }

    @Override
    public boolean isAvailable(String placement, String featureName) {
        int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);

        if (mediaId != 0) {

            // Placement and featureName are not checked; availability needs a nonzero mediaId and
            // a device that is online.
            return getGalnofenContext().isOnline();
        }

        return false;
    }

    /**
     * restore from takeover activty, fire dismiss event to listener
     */
    @Override
    public void onResume(Activity activity)
    {
    	super.onResume(activity);
    	// Each stored listener is notified once and then the list is cleared, so any onResume
    	// after a launch counts as the dismissal.
    	for (TakeoverListener takeoverListener : takeoverListeners.get()) {
			takeoverListener.onDismissTakeover();
		}
    	takeoverListeners.get().clear();

    }

    /**
     * Start appdriver logging
     */
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);

        // onStart starts the session after the base call, and onStop ends it before the base call.
        logStartSession(activity);
    }

    /**
     * Stop apperdirver logging
     */
    @Override
    public void onStop(Activity activity) {

        logEndSession(activity);
        super.onStop(activity);
    }

    /**
     * create appdriver event log
     */
    @Override
    public void logEvent(String event, Map<String, String> param) {
        // Only the event name reaches the SDK; param is not passed on.
        AppDriverLogIntentServiceClient.logEvent(event);
        logger.d("logEvent");
    }

    /**
     * start log appdriver session
     */
    @Override
    public void logStartSession(Context context) {
        AppDriverLogIntentServiceClient.startSession();
        logger.d("logStartSession");

    }

    /**
     * end log appdriver session
     */
    @Override
    public void logEndSession(Context context) {
        AppDriverLogIntentServiceClient.stopSession();
        logger.d("logEndSession");
    }

    /**
     * call appdriver ppa complete
     */
    @Override
    public void actionComplete(String key) {
    	// The key is mapped to an AppDriver code through the envars ppa.mappings. An unmapped key
    	// only logs a warning, and a mapped one is completed on the Galnofen callback handler.
    	final String appdriverCode = this.getPpaCodes(key);
    	if(appdriverCode != null){
    	    logger.d("appdriver targetComplete %s.",  appdriverCode);
    	    // targetComplete runs on the Galnofen callback handler instead of the caller's thread.
    	    getGalnofenServices().getCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppDriverTracker.targetComplete(appdriverCode);
                }
            });
    	} else {
    	    logger.w("appdriver actionComplete key: %s mapping not found.", key);
    	}
    }

    /**
     * call appdriver ppa cancel
     */
    public void actionCancel(String key) {
        // The key goes to the SDK as it is, without the ppa mapping that actionComplete uses.
        AppDriverTracker.targetCancel(key);
    }

    /**
     * call appdriver ppa paymentcomplete
     */
    public void paymentComplete(String transactionId, String productId, float price, int quantity,
            String currencyCode) {
        // Passes all payment values straight to the SDK.
        AppDriverTracker.paymentComplete(transactionId, productId, price, quantity, currencyCode);
    }

    /**
     * Example: with envars {"ppa":{"mappings":{"tutorial":"T1"}}} and key "tutorial", this returns
     * "T1". A missing ppa object, mappings object or key returns null.
     */
    private String getPpaCodes(String key)
    {
        String ppaCode = null;
        
        JSONObject ppaEnv = getEnvars().optJSONObject("ppa");
        if (null != ppaEnv) {
            JSONObject mapping = ppaEnv.optJSONObject("mappings");
            if (null != mapping) {
                ppaCode = mapping.optString(key, null);
            }
        }
        
        return ppaCode;
    }
}
