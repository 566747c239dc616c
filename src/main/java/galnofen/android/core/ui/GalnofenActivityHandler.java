package galnofen.android.core.ui;

/**
 * Links a GalnofenActivity to the request that opened it and reports its close, error and dismiss
 * events.
 */
public interface GalnofenActivityHandler {
	public ActivityMetadata getActivityMetadata();
	public void onClose();
	public void onError();
	public void onDismiss();
	public String getRequestId();
	public void setRequestId(String newRequestId);
	public GalnofenActivity getGalnofenActivity();
	public void setGalnofenActivity(GalnofenActivity galnofenActivity);
}
