/*
 * Wraps one Facebook SDK session, built in init from the envars' app id, for login, logout and
 * session checks. fbAccess reports to the listener at once when the session is valid. Otherwise it
 * starts the SDK's authorize flow with the envars' permissions and maps that flow's four outcomes
 * to ready, error or cancel. The result of that flow reaches the SDK through onActivityResult,
 * which hands it to authorizeCallback.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONArray;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.facebook.FacebookListener;
import galnofen.android.util.Logger;

/**
 * Facebook login for {@link galnofen.android.social.Social}. Envars: "appId" (required) and
 * "permissions" (array of permission names, optional). The login answer comes back through
 * onActivityResult.
 */
@Plugin(preload = true, version = "1.0")
public class FacebookPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

    private static final String KEY_APPID = "appId";
    private static final String KEY_PERMISSIONS = "permissions";
    private Logger logger = new Logger(FacebookPlugin.class);
    private Facebook facebook;

    @Override
    public void init() {
        // The null default tells a missing "appId" apart; without it, optString would return an
        // empty string and the check below would pass.
        String appId = getEnvars().optString(KEY_APPID, null);
        if (appId == null) {
            throw new RuntimeException("appId not found");
        }
        this.facebook = new Facebook(appId);
    }

    /**
     * Reports onFbReady at once when the session is valid, otherwise after the login.
     */
    public void fbAccess(Activity activity, final FacebookListener listener) {
        if (facebook.isSessionValid()) {
            listener.onFbReady(facebook);
            return;
        }
        facebook.authorize(activity, getPermissions(), new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                listener.onFbReady(facebook);
            }

            @Override
            public void onFacebookError(FacebookError e) {
                logger.w(e);
                // SDK errors and dialog errors both end in onFbError; only the log tells them
                // apart.
                listener.onFbError(facebook);
            }

            @Override
            public void onError(DialogError e) {
                logger.w(e);
                listener.onFbError(facebook);
            }

            @Override
            public void onCancel() {
                listener.onFbUserCancel(facebook);
            }
        });
    }

    public void fbLogout(Activity activity, FacebookListener listener) {
        // The listener hears onFbLogout right after logout returns, whatever its outcome.
        facebook.logout(activity);
        listener.onFbLogout(facebook);
    }

    public boolean isFbLoggedIn() {
        return facebook.isSessionValid();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // No request code is checked here; every result the plugin receives goes to the SDK.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    private String[] getPermissions() {
        JSONArray permissions = getEnvars().optJSONArray(KEY_PERMISSIONS);
        // A missing or non-array "permissions" gives an empty array. For ["email", 5], the result
        // is {"email", "5"}, since optString turns non-strings into their string form.
        String[] names = new String[permissions == null ? 0 : permissions.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.optString(i);
        }
        return names;
    }
}
