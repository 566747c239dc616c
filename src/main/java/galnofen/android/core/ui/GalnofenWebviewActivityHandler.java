/*
 * Forwards takeover events to the listener held by its ActivityMetadata, gated by the
 * GalnofenActivity registry keyed on the request id. A close finishes the registered activity and
 * then runs dismiss. Dismiss and error remove the id from the registry, and they tell the listener
 * only if it still wants the takeover shown. Only the first load-finished event is passed on.
 */
package galnofen.android.core.ui;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

/**
 * Sits between a GalnofenActivity and the caller's TakeoverListener, passing events on at most once
 * where the state allows.
 */
public class GalnofenWebviewActivityHandler implements TakeoverListener, GalnofenActivityHandler {
	private GalnofenActivity galnofenActivity;
	private ActivityMetadata activityMetadata;
	private String requestId;
	private boolean loaded = false;
	
	public GalnofenWebviewActivityHandler(ActivityMetadata activityMetadata , String requestId)  {
	    this.activityMetadata = activityMetadata;
		this.requestId = requestId;
	}

    public ActivityMetadata getActivityMetadata() {
		return activityMetadata;
	}
	
	public GalnofenActivity getGalnofenActivity() {
		return galnofenActivity;
	}

	public void setGalnofenActivity(GalnofenActivity galnofenActivity) {
		this.galnofenActivity = galnofenActivity;
	}
	
	public void setRequestId(String requestId) {
		// The id is set only once: a non-null id from the constructor or an earlier call is kept.
		if (this.requestId == null) {
			this.requestId = requestId;
		}
	}
	
	public String getRequestId() {
		return requestId;
	}
	
	public void onClose() {
		if (GalnofenActivity.isGalnofenActivityActive(requestId)) {
			// galnofenActivity must already be set through setGalnofenActivity, since it is
			// finished here without a null check.
			galnofenActivity.finish();
			onDismiss();
		}
	}
		
	public void onError() {
		onDismiss();
	}
		
	public void onDismiss() {
		if (GalnofenActivity.isGalnofenActivityActive(requestId)) {
			GalnofenActivity.removeGalnofenActivity(requestId);
			if (activityMetadata.getListener().shouldShowTakeover()) {
				getActivityMetadata().getListener().onDismissTakeover();
			}
		}
	}

	@Override
	public void didFinishedLoadingTakeover() {
		// kill the listener to make sure one event is fired only
		if (!loaded) {
			getActivityMetadata().getListener().didFinishedLoadingTakeover();
			loaded = true;
		}
	}

	@Override
	public boolean shouldShowTakeover() {
		return getActivityMetadata().getListener().shouldShowTakeover();
	}

	@Override
	public void onDismissTakeover() {
		// A dismiss from the takeover side is handled as a close, so the activity is finished as
		// well.
		onClose();
	}

	@Override
	public void didFailedToLoadTakeover() {
		getActivityMetadata().getListener().didFailedToLoadTakeover();
	}
}
