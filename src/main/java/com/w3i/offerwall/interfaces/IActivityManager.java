/*
 * Declares operations to set, get and release an Activity, and to launch the complex video offer,
 * offer description, offer wall and reward history screens or a market link.
 */
package com.w3i.offerwall.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IActivityManager {
	
	public Activity getActivity();
	
	public void setActivity(Activity activity);
	
	public void releaseActivity();
	
	public void startComplexVideoOfferActivity(String videoUrl, String actionUrl);
	
	public void startOfferDescriptionActivity();
	
	public void startOfferwallActivity(Activity callingActivity);
	
	public void startRewardHistoryActivity();
	
	public void moveToMarket(Context context, String packageNameForMarket);
}
