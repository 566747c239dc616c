/*
 * A TakeoverListener that always says the takeover should be shown and ignores every load, dismiss
 * and failure event.
 */
package galnofen.android.core.ui;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class ForceShowTakeoverListener implements TakeoverListener {	
	@Override
	public void didFinishedLoadingTakeover() {
	}

	@Override
	public boolean shouldShowTakeover() {
		return true;
	}

	@Override
	public void onDismissTakeover() {
	}

	@Override
	public void didFailedToLoadTakeover() {
	}

}
