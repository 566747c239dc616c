// Stand-in for the (pre-4.0) Facebook Android SDK's Facebook class, a sign-in service that can't be had here
// (not served by Maven Central); written from FacebookPlugin, its caller. authorize() asks a sign-in app for a
// token with startActivityForResult (action AUTHORIZE_ACTION, extras "client_id" and "scope"); the app's answer comes
// back through authorizeCallback: RESULT_OK with "access_token" (and optional "expires_in" seconds) signs in,
// RESULT_OK without a token is a service error, RESULT_CANCELED with an "error" extra is a dialog error, any other
// RESULT_CANCELED is a cancel by the user.
package com.facebook.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook {

    public static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    private static final int AUTHORIZE_ACTIVITY_CODE = 32665;

    private final String appId;
    private String accessToken;
    /** Expiry time in milliseconds, 0 for a token that does not expire. */
    private long accessExpires;
    private DialogListener authListener;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * When no sign-in app answers, the SDK falls back to a login dialog; here that gives a
     * DialogError.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        Intent intent = new Intent(AUTHORIZE_ACTION).putExtra("client_id", appId);
        if (permissions.length > 0) {
            intent.putExtra("scope", TextUtils.join(",", permissions));
        }
        try {
            activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new DialogError("no sign-in app"));
        }
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_ACTIVITY_CODE || authListener == null) {
            return;
        }
        DialogListener listener = authListener;
        authListener = null;
        if (resultCode == Activity.RESULT_OK) {
            String token = data == null ? null : data.getStringExtra(TOKEN);
            if (token == null) {
                listener.onFacebookError(new FacebookError("no access token"));
            } else {
                long expiresIn = data.getLongExtra(EXPIRES, 0);
                accessToken = token;
                accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
                listener.onComplete(data.getExtras());
            }
        } else if (data != null && data.getStringExtra("error") != null) {
            listener.onError(new DialogError(data.getStringExtra("error")));
        } else {
            listener.onCancel();
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Only clears the token here. The SDK's logout also expires the session over the network,
     * blocking while it waits, and returns the service's answer.
     */
    public String logout(Context context) {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }
}
