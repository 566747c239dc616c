/*
 * Starts the three advertiser tracking calls. appWasRun builds a V1 body, stores it in
 * AdvertiserSharedData and hands it to an AdvertiserBaseAsyncTask. actionTaken and appWasRunV2
 * instead build request objects with their own HTTP client and completion listener, and run them
 * through AsyncTaskManager.executeImmediate. On success each path clears the FirstRun preference.
 * Outcomes go to the listener from AdvertiserSharedData when one is set. Exceptions are logged and
 * swallowed rather than thrown to the caller.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.advertiser.communication.ActionTakenRequest;
import com.w3i.advertiser.communication.AppWasRunV2Request;
import com.w3i.advertiser.communication.AppWasRunV2Response;
import com.w3i.common.AsyncTaskManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Response;

class AdvertiserRequestManager {

	/**
	 * Holds only the latest task started by appWasRun; a second call replaces the reference while
	 * the earlier task keeps running.
	 */
	private AdvertiserBaseAsyncTask mTask;
	protected AdvertiserRequestManager() {}

	protected void appWasRun(final int appId) {
		AdvertiserJsonRequestManager jrm = new AdvertiserJsonRequestManager(DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));
		String jsonRequest = jrm.getAppWasRunRequestBody(appId);
		// Stores the body being sent so it can be read back through getRequest alongside the
		// response the task records.
		AdvertiserSharedData.setRequest(jsonRequest);
		// The listener is read now and kept by the task, so a listener set after this call is not
		// told about this request.
		mTask = new AdvertiserBaseAsyncTask(AdvertiserSharedData.getContext(),
				AdvertiserSharedData.getListener(),
				AdvertiserConstants.APP_WAS_RUN_URL,
				jsonRequest);
		mTask.execute((String[]) null);

	}

	protected void actionTaken(final int actionId) {
		try{
			ActionTakenRequest request = new ActionTakenRequest();
			request.setActionId(actionId);
			request.setHttpClient(new HttpConnectionManager().getHttpClient());
			request.setListener(new OnRequestCompletedListener() {
				@Override
				public void requestCompleted(boolean succeded, Response response) {
					try {
						// Success needs both a completed request and a reply containing "SUCCESS";
						// when succeded is false the short-circuit means response is never
						// touched.
						boolean success = succeded && response.getResponse()!= null && response.getResponse().contains("SUCCESS");
						if (success){
							AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false).commit();
						}
						if (AdvertiserSharedData.getListener() != null) {
							AdvertiserSharedData.getListener().onActionComplete(success);
						}
					} catch (Exception e){
						Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken() requestCompleted");
						e.printStackTrace();
					}
				}
			});
			AsyncTaskManager taskManager = AsyncTaskManager.getInstance();
			taskManager.executeImmediate(request);
		} catch (Exception e){
			Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken()");
			e.printStackTrace();
		}
	}

	protected void appWasRunV2(final int appId) {
		try{
			AppWasRunV2Request request = new AppWasRunV2Request();
			request.setAppId(appId);
			// The body is generated here so the log line below can print it.
			request.generateRequest();
			request.setHttpClient(new HttpConnectionManager().getHttpClient());
			Log.d("AppWasRunV2 request created: " + request.getRequest());
			// Referral params are removed only after a successful, parsed response, so they are
			// resent on failure. FirstRun is cleared and the W3iDeviceId stored at the same point.
			request.setListener(new OnRequestCompletedListener() {
				@Override
				public void requestCompleted(boolean succeded, Response response) {
					try {
						AppWasRunV2Response appWasRunResponse = null;
						try{
							appWasRunResponse = (AppWasRunV2Response)response;
							// On failure data stays null, so nothing is stored and the listener
							// gets false; a success whose parsed object is null is treated the
							// same way.
							AppWasRunV2ResponseData data = succeded ? (AppWasRunV2ResponseData) appWasRunResponse.getResponseObject() : null;
							if (data != null){
								ReferralReceiver.removeReferralParams(AdvertiserSharedData.getContext());
								SharedPreferences.Editor preferences = AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false);
								// The server's device ID goes both to preferences, for later runs,
								// and to the cached Device, so later getDeviceInstance callers in
								// this process see it at once.
								if (data.getDeviceId() != null) {
									preferences.putString("W3iDeviceId", data.getDeviceId().toString());
									DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()).setW3iDeviceId(data.getDeviceId().toString());
								}
								preferences.commit();
							}
							if (AdvertiserSharedData.getListener() != null) {
								AdvertiserSharedData.getListener().onActionComplete(data != null);
							}
						} catch(ClassCastException cce){
							cce.printStackTrace();
							Log.d("The response returned from AppWasRunV2 is not of AppWasRunV2Response type or null" );
						}
					} catch (Exception e){
						Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken() requestCompleted");
						e.printStackTrace();
					}
				}
			});
			AsyncTaskManager taskManager = AsyncTaskManager.getInstance();
			taskManager.executeImmediate(request);
		} catch (Exception e){
			Log.d("AdvertiserRequestManager: Unexpected exception caught in appWasRunV2()");
			e.printStackTrace();
		}
	}

}
