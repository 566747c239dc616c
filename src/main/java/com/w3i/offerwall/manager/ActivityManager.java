/*
 * Launches the offer wall screens and an external market link by building an intent and calling
 * startActivity on the given Context. Each method catches any exception, logs it and returns
 * normally, so a failed launch is never reported to the caller. The video, history and offer wall
 * launches add FLAG_ACTIVITY_NEW_TASK only when the context is the application context, because
 * starting an activity from a context that is not an Activity needs a new task. The offer
 * description and market launches always set that flag.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.w3i.common.Log;
import com.w3i.offerwall.ui.ComplexVideoOfferActivity;
import com.w3i.offerwall.ui.HistoryActivity;
import com.w3i.offerwall.ui.OfferDescriptionActivity;
import com.w3i.offerwall.ui.OfferwallActivity;

public class ActivityManager {
	
	public void startComplexVideoOfferActivity(Context context, String videoUrl, String actionUrl, long parentOfferId) {
		try {
			Intent intent = new Intent(context, ComplexVideoOfferActivity.class);
			
			// An Activity is a different object from its application context, so an Activity
			// passed here gets no new-task flag and the video screen joins that Activity's task.
			if(context.getApplicationContext() == context) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			// A receiving activity can read these three values only under these exact keys.
			intent.putExtra("ParentOfferId", parentOfferId);
			
			intent.putExtra("VideoURL", videoUrl);
			intent.putExtra("ActionURL", actionUrl);
			
			context.startActivity(intent);
		} catch(Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startComplexVideoOffer()", e);
			e.printStackTrace();
		}
	}
	
	public void startHistoryActivity(Context context) {
		try {
			Intent intent = new Intent(context, HistoryActivity.class);
			
			if(context == context.getApplicationContext()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startHistoryActivty()", e);
			e.printStackTrace();
		}
	}
	
	public void startOfferDescriptionActivity(Context context) {
		try {
			Intent showFeaturedOfferActivity = new Intent(context, OfferDescriptionActivity.class);

			// The flag is set unconditionally, so a new task is requested even when an Activity
			// context is passed.
			showFeaturedOfferActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(showFeaturedOfferActivity);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startOfferDescriptionActivity()", e);
			e.printStackTrace();
		}
	}
	
	public void moveToMarket(Context context, String packageNameForMarket) {
		try {
			Intent moveToMarket = new Intent(Intent.ACTION_VIEW);
			// The whole string is parsed as a URI. If no installed app handles it, startActivity
			// throws and the catch only logs the failure.
			moveToMarket.setData(Uri.parse(packageNameForMarket));
			moveToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(moveToMarket);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in moveToMarket()", e);
			e.printStackTrace();
		}
	}

	public void startOfferwallActivity(Context context) {
		try {
			Intent intent = new Intent(context, OfferwallActivity.class);
			
			if(context == context.getApplicationContext()) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ActivityManager: Unexpected exception caught in startOfferwallActivity()", e);
			e.printStackTrace();
		}
	}
}
