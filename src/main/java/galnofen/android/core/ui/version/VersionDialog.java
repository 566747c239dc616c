/*
 * Shows an update prompt built from two JSON objects: params describes the available update (store
 * URL and critical flag), and envars holds optional texts and the critical-only setting. setParams
 * must supply an appStoreUrl before showDialog shows anything. The prompt is then either a
 * non-cancellable critical dialog with Update and Quit, or a cancellable one with Update and
 * Cancel, and the listener is told which kind was found. One AlertDialog is reused per owner
 * activity, and the orientation stays locked while it shows. A click goes to the listener's
 * onClick first, then to onUpdateClick, onClose or onCancel, and the dialog is dismissed.
 */
package galnofen.android.core.ui.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;

import galnofen.android.util.Logger;
import galnofen.android.util.OrientationLocker;

import org.json.JSONObject;

public class VersionDialog implements DialogInterface.OnClickListener {

    //--------------------------------------------------------------------------
    // Constant
    //--------------------------------------------------------------------------

    private static final Logger log = new Logger(VersionDialog.class);

    /**
     * JSONObject Key
     */
    private final static String KEY_APPSTOREURL = "appStoreUrl";
    /**
     * critical is read from params and criticalCheckOnly from envars, and both default to false
     * when absent.
     */
    private final static String KEY_CRITICAL = "critical";
    private final static String KEY_CRITICAL_CHECKONLY = "criticalCheckOnly";
    private final static String KEY_VERSION = "ver";

    /**
     * NewUpdate
     */
    private final static String NEW_UPDATE_TITLE_TXT = "Update Available";
    private final static String NEW_UPDATE_MESSAGE_TXT = "A new version is available.";
    private final static String NEW_UPDATE_BUTTON_TXT = "Update";
    private final static String NEW_UPDATE_CANCEL_BUTTON_TXT = "Cancel";
    private final static String NEW_UPDATE_NOREMINDER_BUTTON_TXT = "Never Remind Again";

    /**
     * askCritical
     */
    private final static String CRITICAL_TITLE = "Critical Update";
    private final static String CRITICAL_MESSAGE = "A new version with critical updates is available.";

    private final static String CRITICAL_UPDATE_BUTTON_TXT = "Update";
    private final static String CRITICAL_CANCEL_BUTTON_TXT = "Quit";

    //--------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------

    private VersionDialogClickListener listener;
    private JSONObject params = new JSONObject();
    /**
     * envars may also carry title, message, criticalTitle and criticalMessage; any that are absent
     * fall back to the constants above.
     */
    private JSONObject envars = new JSONObject();
    private AlertDialog dialog;
    /**
     * Once true it stays true for this instance, so later non-critical prompts stay hidden.
     */
    private boolean userCancel = false; // user click cancel in VersionDialog
    /**
     * A new locker is made on each show, and dismissDialog reads it to undo the lock.
     */
    private OrientationLocker locker;

    //--------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------

    public VersionDialog(JSONObject localEnvars, VersionDialogClickListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("VersionDialogClickListener null");
        }
        this.listener = listener;
        this.envars = localEnvars;
    }

    public void showDialog(Activity activity) {
        // getDialog runs before the early return, so a call that shows nothing still creates or
        // rebinds the dialog for this activity.
        final AlertDialog dialog = getDialog(activity);

        if (this.params == null || this.listener == null || !this.params.has(KEY_APPSTOREURL)) {
            return;
        }

        boolean critical = isCritical();

        if (critical) {
            dialog.setTitle(envars.optString("criticalTitle", CRITICAL_TITLE));
            dialog.setMessage(envars.optString("criticalMessage", CRITICAL_MESSAGE));
            dialog.setButton(CRITICAL_UPDATE_BUTTON_TXT, this);
            // setButton and setButton2 fill the positive and negative buttons, which onClick tells
            // apart as BUTTON_POSITIVE and BUTTON_NEGATIVE.
            dialog.setButton2(CRITICAL_CANCEL_BUTTON_TXT, this);
            // Back cannot close the critical prompt; only Update or Quit ends it.
            dialog.setCancelable(false);
            listener.onCriticalUpdateDetected(this.params);

        } else {
            dialog.setTitle(envars.optString("title", NEW_UPDATE_TITLE_TXT));
            dialog.setMessage(envars.optString("message", NEW_UPDATE_MESSAGE_TXT));
            dialog.setButton(NEW_UPDATE_BUTTON_TXT, this);
            dialog.setButton2(NEW_UPDATE_CANCEL_BUTTON_TXT, this);
            dialog.setCancelable(true);
            // The listener is called even when critical-only mode or an earlier cancel keeps the
            // dialog hidden below.
            listener.onNewUpdateDetected(this.params);

        }
        // A dialog that is already showing only gets its texts and buttons updated, with no new
        // show or lock.
        if (dialog != null && !dialog.isShowing()) {
            if ((!isCheckCriticalOnly() && !userCancel) || critical) {
                // critical updates always show; others only if not cancelled and not in critical-only mode
                locker = new OrientationLocker(activity);
                // The owner activity is the one passed in, set by getDialog, so show and lock run
                // on its UI thread.
                dialog.getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                        if (locker != null) {
                            locker.lockOrientation();
                        }
                    }
                });
            }
        }
    }

    public void dismissDialog() {
        // The posted dismiss keeps this dialog and its locker, even if the fields are replaced first.
        final AlertDialog dialog = this.dialog;
        final OrientationLocker locker = this.locker;
        if (dialog != null && dialog.isShowing()) {
            dialog.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (locker != null) {
                        locker.unlockOrientation();
                    }
                    dialog.dismiss();
                }
            });

        }
    }

    public AlertDialog getDialog(Activity owner) {
        // A dialog owned by another activity is dismissed and dropped, and a new one is built.
        // With the same owner, the existing dialog is reused.
        if (dialog != null && dialog.getOwnerActivity() != owner) {
            dismissDialog();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(owner).create();
            dialog.setOwnerActivity(owner);
        }
        // Returning true consumes the search key while the dialog is up; all other keys go on to
        // default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    //--------------------------------------------------------------------------
    // Getter/Setter
    //--------------------------------------------------------------------------

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setEnvars(JSONObject envars) {
        this.envars = envars;
    }

    public boolean isCheckCriticalOnly() {
        return envars.optBoolean(KEY_CRITICAL_CHECKONLY, false);
    }

    public boolean isCritical() {
        return params.optBoolean(KEY_CRITICAL, false);
    }

    //--------------------------------------------------------------------------
    // Implements DialogInterface.OnClickListener
    //--------------------------------------------------------------------------

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog supplies the owner activity passed to the callbacks below.
        if (listener == null || this.params == null || this.dialog == null) {
            return;
        }
        listener.onClick(dialog, which);

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // With no appStoreUrl, the empty default string is parsed.
                    Uri uri = Uri.parse(this.params.optString(KEY_APPSTOREURL, ""));
                    listener.onUpdateClick(uri, this.params, this.dialog.getOwnerActivity());
                } catch (Exception e) {
                    log.w("VersionDialog Callback error - %s", e.toString());
                }
                dismissDialog();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // In critical mode the negative button is Quit: onClose is called. Either way the
                // dialog closes and the orientation is unlocked.
                if (isCritical()) {
                    listener.onClose(this.params, this.dialog.getOwnerActivity());
                    dismissDialog();
                } else {
                    userCancel = true;
                    listener.onCancel(this.params, this.dialog.getOwnerActivity());
                    dismissDialog();
                }
                break;
        }
    }
}
