/*
 * Ties the app lifecycle to a Localytics session. init builds the session from envars "appKey" and
 * "debug", and the activity and session callbacks open, close and upload it. Every session call
 * checks for null, so callbacks that come before a successful init do nothing. It also handles
 * install referrer broadcasts: the "referrer" extra is URL-decoded and split into key=value pairs,
 * and the five utm campaign parameters are saved to private shared preferences, from which
 * retrieveReferralParams reads them back.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.localytics.android.Constants;
import com.localytics.android.LocalyticsSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class LocalyticsPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
        InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin {
    /**
     * Stays null until init finds an app key.
     */
    private LocalyticsSession localyticsSession;
    /**
     * Preferences file name used by both storeReferralParams and retrieveReferralParams.
     */
    private static final String PREFS_FILE_NAME = "ReferralParamsFile";
    private static final String KEY_APPKEY = "appKey";
    private static final String KEY_DEBUG = "debug";
    private Logger logger = new Logger(LocalyticsPlugin.class);
    /** Expected campaign parameters in the intent extras of a campaign-tracking broadcast intent. */
    private static final String[] EXPECTED_PARAMETERS = new String[] {
        "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"
    };

    @Override
    public void init() {
        // The null fallback makes a missing key detectable; init then throws and never creates a
        // session.
        String appKey = getEnvars().optString(KEY_APPKEY, null);
        boolean debug = getEnvars().optBoolean(KEY_DEBUG, false);
        if (appKey == null) {
            throw new RuntimeException("appKey not found");
        }
        // IS_LOGGABLE is a static library setting, so it applies to all of Localytics, not just
        // this session.
        Constants.IS_LOGGABLE = debug;
        this.localyticsSession = new LocalyticsSession(getGalnofenContext().getContext(), appKey);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // On create the session is opened and queued data is uploaded at once.
        if(localyticsSession!=null){
            localyticsSession.open();
            localyticsSession.upload();
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(localyticsSession!=null){
            localyticsSession.open();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The session is closed and uploaded before the base class handles the pause.
        if(localyticsSession!=null){
            localyticsSession.close();
            localyticsSession.upload();
        }
        super.onPause(activity);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameter) {
        if(localyticsSession != null){
            localyticsSession.tagEvent(eventName, parameter);
        }
    }

    @Override
    public void logStartSession(Context context) {
        if(localyticsSession != null){
            localyticsSession.open();
            localyticsSession.upload();
            logger.d("logStartSession");
        }
    }

    @Override
    public void logEndSession(Context context) {
        if(localyticsSession != null){
            localyticsSession.close();
            localyticsSession.upload();
        }
    }

    public void tagScreen(String screen) {
        if(localyticsSession != null){
            localyticsSession.tagScreen(screen);
        }
    }


    @Override
    public void onInstall(Context context, Intent intent) {
        /*============== Localytics track install ===================*/
        try {
            // Touching the extras unparcels them; a malformed bundle throws here
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The null key is only a probe; its result is ignored, and any exception ends
                // onInstall with nothing stored.
                extras.containsKey(null);
            }
        } catch (Exception e1) {
            return;
        }
        Map<String, String> referralParams = new HashMap<String,String>();
        
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer == null || referrer.length() == 0) {
                return;
            }

            String decodedReferrer;
            try {
                // Converts the url-encoded referral parameters into the original unencoded string.
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }

            // Decoding happens before splitting, so "utm_source=google&utm_medium=cpc" becomes
            // {utm_source=google, utm_medium=cpc}, and an encoded %26 inside a value also acts as
            // a separator.
            String[] params = decodedReferrer.split("&");
            
            for (String param : params) {
                String[] pair = param.split("=");
                // For "a=b=c" only "b" is kept; "flag" and "x=" both split to a single element and
                // are skipped.
                if (pair.length >= 2) {
                    referralParams.put(pair[0], pair[1]);
                }
            }
            
            // The map may hold any keys at this point; filtering to the campaign keys happens in
            // storeReferralParams.
            storeReferralParams(context, referralParams);
        }
    }
    
    /**
     * Stores referral parameters in shared preferences so that they can be retrieved later.
     *
     * @param context Context of caller.
     * @param params Referral parameters to store for future use.
     */
    public static void storeReferralParams(Context context, Map<String, String> params) {
        SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        
        // Only the five expected keys are written, and keys absent from the map leave any
        // previously stored value in place.
        for (String param : EXPECTED_PARAMETERS) {
            String value = params.get(param);
            if (value != null) {
                editor.putString(param, value);
            }
        }
        // commit writes synchronously and blocks until the data is on disk.
        editor.commit();
    }

    /**
     * Get stored referral parameters.
     *
     * @param context Context of caller.
     * @return Stored referral parameters.
     */
    public static Map<String, String> retrieveReferralParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferences storage = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        
        // Keys that were never stored are left out, so the result is an empty map when there was
        // no referral.
        for (String param : EXPECTED_PARAMETERS) {
            String value = storage.getString(param, null);
            if (value != null) {
                params.put(param, value);
            }
        }
        
        return params;
    }
}
