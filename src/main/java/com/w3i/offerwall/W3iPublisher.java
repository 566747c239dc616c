package com.w3i.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.ui.ThemeManager;

import org.OpenUDID.OpenUDID_manager;

/**
 * Main class via which an app developer makes a call to the publisher SDK.
 * 
 */
public class W3iPublisher {

	/**
	 * Intializes the SDK with the supplied ApplicationInputs. The application id
	 * must be positive and the package name can not be left blank or set to null.
	 * setApplicationName and setPublisherUserId are optional
	 * 
	 * @param context
	 * @param applicationInputs
	 */
	public W3iPublisher(Context context, ApplicationInputs applicationInputs) {

		// Validation runs before any shared state is written, so a rejected input leaves earlier
		// settings untouched.
		if (applicationInputs == null) {
			Log.e("Inputs cannot be null in W3iPublisher.intialize().");
			throw new IllegalArgumentException(
					"Inputs cannot be null in W3iPublisher.intialize().");
		}

		if (applicationInputs.getAppId() <= 0) {
			Log.e(applicationInputs.getAppId() + " is not a valid application id.");
			throw new IllegalArgumentException(
					applicationInputs.getAppId() + " is not a valid application id.");
		}

		// Whitespace-only names are rejected too, since the value is trimmed before comparing.
		if (applicationInputs.getPackageName() == null || applicationInputs.getPackageName().trim().equals("")) {
			Log.e("Package name cannot be empty or null.");
			throw new IllegalArgumentException(
					"Package name cannot be empty or null.");
		}

		// The application context is stored, not the caller's, so the shared manager does not hold
		// an Activity.
		PublisherSharedDataManager.setContext(context.getApplicationContext());
		PublisherSharedDataManager.setAppId(applicationInputs.getAppId());
		PublisherSharedDataManager.setApplicationName(applicationInputs.getApplicationName());
		PublisherSharedDataManager.setPublisherUserId(applicationInputs.getPublisherUserId());
		PublisherSharedDataManager.setPackageName(applicationInputs.getPackageName());
		
		// Runs after the shared data is set; uses the caller's context as given.
		OpenUDID_manager.sync(context);
	}

	public ThemeManager getThemeManager(){
		return ThemeManager.getInstance();
	}
	
	/**
	 * set the logging enabled/disabled
	 * @param enable true to enable logging, false to disable
	 */
	public void enableLogging(boolean enable) {
		Log.enableLogging(enable);
	}

	/**
	 * Shows the offer wall.
	 */
	public void showOfferWall() {
		// Failures are logged and swallowed, so callers never see an exception from here.
		try {
			Context context = PublisherSharedDataManager.getContext();
			new ActivityManager().startOfferwallActivity(context);
			Log.d("In W3iPublisher: Showing OfferWall");
		} catch (Exception e) {
			Log.e("There was an unexpected exception while showing the OfferWall.");
			e.printStackTrace();
		}
	}

	/**
	 * release the resources
	 */
	public void release() {
		try {
			ManagementService.getInstance().release();
		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught while releasing the managers");
			e.printStackTrace();
		}
	}

	/**
	 * Method to show Rate My App Dialog with the option of redirect to the
	 * Market.
	 * 
	 * @param context
	 * @param dialogInputs
	 * @param clickListener
	 */
	public void rateMyApp(Activity context, DialogInputs dialogInputs, W3iClickListener clickListener) {
		try {
			// Reads the package name stored by the constructor, not anything in dialogInputs.
			String packgeName = PublisherSharedDataManager.getPackageName();
			String applicationName = PublisherSharedDataManager.getApplicationName();

			// Thrown only to reach the catch below; the dialog is then skipped and nothing
			// propagates.
			if (packgeName == null || packgeName.trim().equals("")) {
				throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
			}

			String currency = dialogInputs.getCurrencyName() == null ? "Currency" : dialogInputs.getCurrencyName();
			// Not lowercased; only the null fallback is lowercase.
			String currencyInMessage = dialogInputs.getCurrencyName() == null ? "currency" : dialogInputs.getCurrencyName();
			String title = "Earn FREE " + currency;
			// Unlike upgradeMyApp, a blank name is kept here and only null falls back.
			String appName = applicationName == null ? "this app" : applicationName;
			// Example: amount 50, currency "Gems", name "Foo" gives "If you like Foo, please rate
			// it and earn 50 Gems."
			String message = "If you like " + appName + ", please rate it and earn " + (dialogInputs.getCurrencyAmount() == 0 ? "free" : dialogInputs.getCurrencyAmount()) + " " + currencyInMessage + ".";

			showRateUpgradeDialog(context, dialogInputs.getIcon(), packgeName, title, message, clickListener);

		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in rateMyApp()");
			e.printStackTrace();
		}
	}

	/**
	 * Method to show Upgrade My App Dialog with the option of redirect to the
	 * Market.
	 * 
	 * @param context
	 * @param dialogInputs
	 * @param clickListener
	 */
	public void upgradeMyApp(Activity context, DialogInputs dialogInputs, W3iClickListener clickListener) {
		try {
			String packgeName = PublisherSharedDataManager.getPackageName();
			String applicationName = PublisherSharedDataManager.getApplicationName();

			if (packgeName == null || packgeName.trim().equals("")) {
				throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
			}

			String currency = dialogInputs.getCurrencyName() == null ? "Currency" : dialogInputs.getCurrencyName();
			String currencyInMessage = dialogInputs.getCurrencyName() == null ? "currency" : dialogInputs.getCurrencyName();
			String title = "Earn FREE " + currency;
			// Blank or null names both fall back to "this app".
			String appName = (applicationName == null || applicationName.trim().equals("")) ? "this app" : applicationName;
			String message = "Enable automatic updating of " + appName + " at Android Market and earn " + (dialogInputs.getCurrencyAmount() == 0 ? "free" : dialogInputs.getCurrencyAmount()) + " " + currencyInMessage + ".";

			showRateUpgradeDialog(context, dialogInputs.getIcon(), packgeName, title, message, clickListener);

		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in upgradeMyApp()");
			e.printStackTrace();
		}

	}

	/**
	 * Shows nothing when the network check reports no connection, and the listener is then never
	 * called.
	 */
	private static void showRateUpgradeDialog(final Activity context, Drawable icon, final String packageName, String title, String message, final W3iClickListener clickListener) {
		try {
			if (NetworkConnectionManager.getInstance(context).isConnected()) {

				OnDialogButtonClick listener = new OnDialogButtonClick() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							switch (which) {

							// The positive button, "Ok", goes to the Market.
							case DialogInterface.BUTTON_POSITIVE:
								// Open the app's Market page
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=" + packageName));
								// Needed because the start may come from a non-task context; also
								// keeps the Market in its own task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								// The listener is optional; callers may pass null.
								if (clickListener != null)
									clickListener.onClick(true);
								dialog.dismiss();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								// Dismiss without going to the Market
								if (clickListener != null)
									clickListener.onClick(false);
								dialog.dismiss();
								break;
							}
						} catch (Exception e) {
							Log.d("W3iPublisher: Exception caught in showRateUpgradeDialog() custom dialog listener.");
							e.printStackTrace();
						}
					}
				};

				// "Cancel" is the negative button and "Ok" the positive one.
				new CustomAlertDialog(context, title, message, "Cancel", "Ok", icon, listener);
			}
		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in showRateUpgradeDialog()");
			e.printStackTrace();
		}
	}

	/**
	 * Service call to get the FeaturedOffer
	 * 
	 * @param context
	 */
	public void showFeaturedOffer(Activity context) {
		try {
			NetworkConnectionManager nwConnectionManager = NetworkConnectionManager
					.getInstance(context);
			// With no connection the request is skipped silently.
			if (nwConnectionManager.isConnected()) {
				ServerRequestManager.getInstance().getFeaturedOffer(context);
			}
		} catch (Exception e) {
			Log.e("There was a problem calling GetFeaturedOffer: " + e);
		}
	}

	/**
	 * Service call to get the Currency
	 * 
	 * @param context
	 * @param currencyListener
	 */
	public void redeemCurrency(Activity context, W3iListener currencyListener) {

		try {
			// Return value is unused; the call only ensures the manager exists for this context.
			NetworkConnectionManager.getInstance(context);
			// Stored before the request so the shared listener is in place when the balance reply
			// arrives.
			PublisherSharedDataManager.setCurrencyListener(currencyListener);
			ServerRequestManager.getInstance().getDeviceBalance(
					context, currencyListener, true);
		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in redeemCurrency()");
			e.printStackTrace();
		}

	}
	
	/**
	 * Call to create a session
	 */
	public void createSession(){
		try {
			// Errors are logged only; a failed session start does not reach the caller.
			SessionManager.createSession();
		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in createSession()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Call to end the session
	 */
	public void endSession(){
		try {
			SessionManager.endSession();
		} catch (Exception e) {
			Log.d("W3iPublisher: Exception caught in endSession()");
			e.printStackTrace();
		}
	}
	
}
