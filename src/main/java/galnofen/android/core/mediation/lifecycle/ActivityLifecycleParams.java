/*
 * Holds the activity that a lifecycle broadcast passes to plugins. It is set once, at
 * construction.
 */
package galnofen.android.core.mediation.lifecycle;

import android.app.Activity;

public class ActivityLifecycleParams implements LifecycleParams {
	private final Activity activity;

	public ActivityLifecycleParams(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
}
