/*
 * Adds the request code, result code and result intent of an onActivityResult event to the
 * activity, matching the arguments of Plugin.onActivityResult. All four values are set at
 * construction and never change.
 */
package galnofen.android.core.mediation.lifecycle;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultLifecycleParams extends ActivityLifecycleParams {
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ActivityResultLifecycleParams(Activity activity, int requestCode, int resultCode, Intent data) {
		super(activity);
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
