package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.common.Log;

/* 
 * This class will help manage the creation of Shared Preferences  
 */
public class SharedPreferenceManager {

	/**
	 * Preferences file name; the file AdvertiserRequestManager writes FirstRun and W3iDeviceId to
	 * (AdvertiserBaseAsyncTask writes FirstRun there too).
	 */
	private static final String sharedPrefsIdentifier = "com.w3i.preferences";
	
    private final SharedPreferences sharedPreferences;
    
    public SharedPreferenceManager(final Context applicationContext){
    	   	
        // Access the stored preferences
        sharedPreferences = applicationContext.getSharedPreferences(sharedPrefsIdentifier, Context.MODE_PRIVATE);
    }
    
	/**
	 * This module will verify if the application is currently running for the first time. 
	 * 
	 * @return a Boolean value representing the first run status.
	 */
	protected boolean isFirstRun() {
		boolean boolFirstRun = false;
		
		try {
			// A missing FirstRun key defaults to true, so a device with nothing stored counts as a
			// first run. Nothing in this class writes the key, so the answer stays true until
			// something else stores false.
			if (sharedPreferences.getBoolean("FirstRun", true)== true)
			{
				boolFirstRun = true;
						
				Log.i("Run Status: Application is running for first time!");
			}
			else{
				boolFirstRun = false;
				Log.i("Run Status: This is not a first run of the application.");
			}
		}
		catch (ClassCastException e) {
			// Reached when FirstRun is stored with a non-boolean type. The result then stays
			// false.
			Log.e("Class Cast Exception in module isFirstRun: "
					+ e);
		}

		return boolFirstRun;
	}
	
	/**
	 * This module will return the w3iDeviceId that is stored in the SharedPreferences file is available.
	 * If a w3iDeviceId does not exist, null will be returned.
	 */
	public String getW3iDeviceId(){
		String w3iDeviceIdValue = null;
		
		try{
			//Look in sharepreferences file for w3iDeviceId. If not found will return null 
			if (sharedPreferences.getString("W3iDeviceId", null)!= null){
					w3iDeviceIdValue = sharedPreferences.getString("W3iDeviceId",null);
			        Log.i("W3iDeviceId was found in shared preferences.  This is a known device.");
				}
			else{
				Log.i("W3iDeviceId was not found in shared preferences. Generating a new id.");
				}
		}
		catch (Exception e){
			// Any failure also ends in a null return, the same as "not found".
			Log.d("SharedPreferencesManager: Unexpected exception caught in getW3iDeviceId()");	
			e.printStackTrace();
		}
		return w3iDeviceIdValue;
	}
}
