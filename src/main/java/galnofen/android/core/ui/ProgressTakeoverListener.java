package galnofen.android.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.Listeners.TakeoverListener;

/**
 * Wraps a TakeoverListener and shows a cancelable progress dialog while the takeover loads, hiding
 * it on any outcome.
 */
public class ProgressTakeoverListener implements TakeoverListener {
	TakeoverListener takeoverListener;
	private Dialog pDialog;
	private Activity activity;
	private Timer timer;
	private Boolean forceFailShouldShow = false;
	private AtomicBoolean shouldShowdailog = new AtomicBoolean(true);
	
	public ProgressTakeoverListener(Dialog dialog, TakeoverListener listener, Activity activity) throws GalnofenException {
		if(listener == null || dialog == null || activity == null)
			throw new GalnofenException("illegal argument");

		this.takeoverListener = listener;
		this.activity = activity;
		this.pDialog = dialog;
		
		// Cancelling the dialog makes every later shouldShowTakeover return false and reports a
		// dismiss to the wrapped listener.
		this.pDialog.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						forceFailShouldShow = true;
			    		takeoverListener.onDismissTakeover();
			    	}
			    });
		
		this.pDialog.setCancelable(true);

		this.timer = new Timer();
		// The dialog is only shown after a 200 ms delay, so fast loads never flash it.
		delayDialog();
	}
	
	public void	didFinishedLoadingTakeover() {
		hideDialog();
		this.takeoverListener.didFinishedLoadingTakeover();
	}
	
	public boolean shouldShowTakeover()	{
		// Asking whether to show means loading is over, so the progress dialog is taken down
		// first, or kept from showing if its delay has not run yet.
		hideDialog();
		
			return takeoverListener.shouldShowTakeover() && !this.forceFailShouldShow;
	}
	
	public void	onDismissTakeover()	{
		hideDialog();
		this.takeoverListener.onDismissTakeover();
	}
	
	public void	didFailedToLoadTakeover() {
		hideDialog();
		this.takeoverListener.didFailedToLoadTakeover();
	}


	private void hideDialog() {
		// The flag is cleared and the delay's timer stopped before posting to the UI thread, so a
		// delayed show arriving afterwards is skipped.
		shouldShowdailog.set(false);
		timer.cancel();
		
		activity.runOnUiThread(new Runnable() {
						
			@Override
			public void run() {
				if (pDialog != null && pDialog.isShowing()) {
		                pDialog.dismiss();
		            }			
			}
		});
	}

	private void showDialog() {
		activity.runOnUiThread(new Runnable() {
						
			@Override
			public void run() {
				// Skips showing when any outcome has already hidden the dialog during the delay.
				if (pDialog != null && !pDialog.isShowing() && shouldShowdailog.get()) {
		                pDialog.show();
		            }
			}
		}); 
	}

	//We set an timer to delay the showing of dialog;
	private void delayDialog() {
		this.timer.schedule(new TimerTask() {		
			@Override
			public void run() {
				showDialog();;
			}
			}, 200);}
}
