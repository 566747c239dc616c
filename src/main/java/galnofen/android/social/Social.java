package galnofen.android.social;

import android.app.Activity;

import galnofen.android.core.Galnofen;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.facebook.FacebookListener;
import galnofen.android.plugins.FacebookPlugin;
import galnofen.android.util.Logger;

public class Social {

    private static Logger logger = new Logger(Social.class);

    /**
     * Logs the user in to Facebook through the Galnofen Facebook plugin.
     *
     * @param act      pass in the current main activity
     * @param listener the listener that will be called once it's finished processing
     */
    public static void fbAccess(Activity act, FacebookListener listener) {
        if (Galnofen.isReady()) {
            try {

                // The plugin is looked up by the name "facebook" each time. The cast assumes the
                // plugin registered under that name is a FacebookPlugin.
                FacebookPlugin fb = (FacebookPlugin) Galnofen.INSTANCE.getPluginManager().
                        getPlugin("facebook");
                fb.fbAccess(act, listener);

            } catch (GalnofenException e) {
                // On a lookup failure the listener still gets a callback, with a null argument, so
                // callers waiting on it are not left hanging.
                listener.onFbError(null);
                e.printStackTrace();
            }
        } else {
            // When the core is not ready, a warning is logged and the listener gets the same
            // callback as on a lookup failure.
            logger.w("galnofen core is not ready");
            listener.onFbError(null);
        }
    }

    /**
     * Logs the user out of Facebook through the Galnofen Facebook plugin.
     *
     * @param act      pass in the current main activity
     * @param listener the listener that will be called once it's finished processing
     */
    public static void fbLogout(Activity act, final FacebookListener listener) {
        if (Galnofen.isReady()) {
            try {

                FacebookPlugin fb = (FacebookPlugin) Galnofen.INSTANCE.getPluginManager().
                        getPlugin("facebook");
                fb.fbLogout(act, listener);

            } catch (GalnofenException e) {
                listener.onFbError(null);
                e.printStackTrace();
            }
        } else {
            logger.w("galnofen core is not ready");
            listener.onFbError(null);
        }
    }

    /**
     * Checks to see if the current user is logged in to Facebook
     *
     * @return true or false
     */
    public static boolean  isFbLoggedIn() {
        // Stays false when the core is not ready or the plugin lookup fails, so "not logged in"
        // and "unknown" look the same to callers.
        boolean isLogin = false;
        if (Galnofen.isReady()) {
            try {

                FacebookPlugin fb = (FacebookPlugin) Galnofen.INSTANCE.getPluginManager().
                        getPlugin("facebook");
                isLogin = fb.isFbLoggedIn();

            } catch (GalnofenException e) {
                e.printStackTrace();
            }
        } else {
            logger.w("galnofen core is not ready");
        }
        return isLogin;
    }

}
