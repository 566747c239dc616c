/*
 * Posts one request body to a fixed URL off the main thread and reports the outcome to an
 * advertiser listener. doInBackground returns the server reply, or null on any exception.
 * onPostExecute runs on the UI thread and records that reply in AdvertiserSharedData. When the
 * reply contains "SUCCESS" it clears the FirstRun preference before calling the listener with
 * true.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.w3i.common.Log;

import java.net.UnknownHostException;

public class AdvertiserBaseAsyncTask extends AsyncTask<String, String, String>{
	private W3iAdvertiser mAdvListener;
	private SharedPreferences sharedPreferences;
	private String mUrl;
	private String mBody;

	public AdvertiserBaseAsyncTask(Context context, W3iAdvertiser listener,
			String url, String body) {
		this.mUrl = url;
		this.mBody = body;
		this.mAdvListener = listener;
		sharedPreferences = context.getSharedPreferences(
				"com.w3i.preferences", Context.MODE_PRIVATE);
	}


	@Override
	protected void onPostExecute(final String result) {
		AdvertiserSharedData.setResponse(result);
		// A null result from a failed request takes the else branch, so the listener still hears
		// false.
		if (result != null && result.contains("SUCCESS")){
			sharedPreferences.edit().putBoolean("FirstRun", false).commit();
			if (this.mAdvListener != null) {
				mAdvListener.onActionComplete(true);
			}
		} else {
			if (this.mAdvListener != null) {
				mAdvListener.onActionComplete(false);
			}
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try{
			return new HttpConnectionManager().executeServerRequest(mUrl, mBody);
		} catch (UnknownHostException uhe){
			Log.e("Exception caught: " + uhe);
			uhe.printStackTrace();
		} catch (Exception e) {
			Log.e("Exception caught: " + e);
			e.printStackTrace();
		}
		return null;
	}

}
