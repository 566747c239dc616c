/*
 * Logs each received broadcast intent and passes it to InstallationTracker, which saves its
 * referral data.
 */
package galnofen.android.integration.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import galnofen.android.core.services.InstallationTracker;
import galnofen.android.util.Logger;

public class InstallationTrackingReceiver extends BroadcastReceiver {
	private static final Logger log = new Logger(InstallationTrackingReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		context.getApplicationInfo();
		// Any exception is logged at debug level and swallowed, so onReceive returns without
		// rethrowing.
		try{
			Log.i("InstallationTrackingReceiver", String.format("Installation tracking receiver intent = %s", intent.toString()));
			new InstallationTracker(context).saveReferral(intent);
		}catch(Exception e){
			Log.d("InstallationTrackingReceiver", e.toString());
		}

	}

}
