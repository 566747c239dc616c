/*
 * Gives ProgressTakeoverListener a default indeterminate progress dialog, so callers pass only
 * their listener and activity. A protected constructor accepts any other dialog.
 */
package galnofen.android.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class SpinnerTakeoverListener extends ProgressTakeoverListener {
	
	public SpinnerTakeoverListener(TakeoverListener listener, Activity activity) throws GalnofenException {
		this(new ProgressDialog(activity) {{
	        setIndeterminate(true);
	        setCancelable(true);
	        setTitle("Connecting...");
	        setMessage("Please wait.");
	        // This empty cancel listener is replaced when the superclass constructor installs its
	        // own, so cancelling still reaches the wrapped listener.
	        setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
				}
			});
	        }}, listener, activity);
    }
	
	protected SpinnerTakeoverListener(Dialog dialog, TakeoverListener listener, Activity activity) throws GalnofenException {
		super(dialog, listener, activity);
    }
}
