package galnofen.android.core.mediation.lifecycle;

import android.app.Activity;

/**
 * What a lifecycle broadcast carries.
 */
public interface LifecycleParams {

	Activity getActivity();
}
