package galnofen.android.core.ui.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Callbacks for the update dialog; params is the version object passed to VersionDialog.setParams.
 */
public interface VersionDialogClickListener extends DialogInterface.OnClickListener {

    /**
     * Callback when user click update button
     *
     * @param uri
     * @param params include the App url, ex, {"appStoreUrl": "[App Url]"}
     * @param activity
     */
    public void onUpdateClick(Uri uri, JSONObject params, Activity activity);

    /**
     * Callback when user click cancel button
     *
     * @param params include the App url, ex, {"appStoreUrl": "[App Url]"}
     * @param activity
     */
    public void onCancel(JSONObject params, Activity activity);

    /**
     * Callback when new update detected
     *
     * @param params include the App url, ex, {"appStoreUrl": "[App Url]"}
     */
    public void onNewUpdateDetected(JSONObject params);

    /**
     * Callback when critical update detected
     *
     * @param params include the App url, ex, {"appStoreUrl": "[App Url]"}
     */
    public void onCriticalUpdateDetected(JSONObject params);

    /**
     * Callback when user click quit button
     * Only happen when critical update detected
     *
     * @param params include the App url, ex, {"appStoreUrl": "[App Url]"}
     * @param activity
     */
    public void onClose(JSONObject params, Activity activity);
}
