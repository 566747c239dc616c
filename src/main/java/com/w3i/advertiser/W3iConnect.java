package com.w3i.advertiser;

import android.app.Activity;

import com.w3i.common.Log;

import org.OpenUDID.OpenUDID_manager;

/**
 * W3iConnect class - containing the APIs that can be used by publisher applications.
 * 
 */
public class W3iConnect {
    
    /**
     * Selects which request launchServerOperation sends. Only APP_WAS_RUN_V2 and ACTION_TAKEN are
     * reached from the public methods shown.
     */
    private static enum OperationType {
        APP_WAS_RUN,
        ACTION_TAKEN,
        APP_WAS_RUN_V2
    };
	
	/**
	 * Constructor Method.
	 * 
	 * @param context
	 *            : The application's context.
	 */
    public W3iConnect(final Activity context, final boolean enableLogging, final W3iAdvertiser listener) {

        if (context == null) {
            Log.d("Context cannot be null in the W3iConnect constructor.");
        }

        //set the reference to the application's context
        AdvertiserSharedData.setContext(context.getApplicationContext());

        //set the reference to the listener
        AdvertiserSharedData.setListener(listener);
        
        //enable logging
        enableLogging(enableLogging);

        // Onetime initialization: Generates a unique device identifier using OpenUDID
        OpenUDID_manager.sync(context);
    }
	
	public W3iConnect(final Activity context, final boolean enableLogging) {
	    // Defaults to no listener.
	    this(context, enableLogging, null);
	}
	
	public W3iConnect(final Activity context) {
	    // Defaults to logging off and no listener.
	    this(context, false, null);
	}
	
	
	private AdvertiserRequestManager createAdvertiser() {
	       return new AdvertiserRequestManager();
	}
	
	/**
	 * Sets the listener that is stored in the shared advertiser data.
	 * 
	 * @param listener : The listener to set
	 * @return a reference to this instance of W3iConnect
	 */
	public W3iConnect setW3iAdvertiser(final W3iAdvertiser listener) {
	    // The listener lives in shared static data, so setting it here affects every W3iConnect
	    // instance.
	    AdvertiserSharedData.setListener(listener);
	    
	    return this;
	}
	
	
	/**
	 * Going offline, a negative id, and any exception are all only logged; the listener hears only
	 * of requests that were sent.
	 */
	private void launchServerOperation(final int id, final OperationType operationType) {
	       //Wrapping all access into a try{} block to avoid any abrupt program termination.
        try {
            //Verify if a connection to the Internet is available
            if (NetworkConnectionManager.getInstance(AdvertiserSharedData.getContext()).isConnected()) {

                //Ensure applicationId is valid (not negative)
                if (id >= 0) {
                    // Zero passes the check above; only negative ids are rejected.
                    switch(operationType) {
                    case APP_WAS_RUN: 
                        //Create advertiser to send request to the server
                        createAdvertiser().appWasRun(id);
                        
                        Log.i("Application ID: " + id);
                        break;
                    case ACTION_TAKEN:
                        //Create advertiser to send request to the server
                        createAdvertiser().actionTaken(id);
                        
                        Log.i("Action ID: " + id);
                        break;
                    case APP_WAS_RUN_V2:
                        //Create advertiser to send request to the server
                        createAdvertiser().appWasRunV2(id);
                        
                        Log.i("Application ID: " + id);
                        break;
                        default:
                            break;
                    }
                   
                } else {
                    Log.e("Invalid ApplicationId or ActionId: id must be a positive value. " + id);
                }
            } else {
                Log.i("Internet Connection Status: " + "No Internet Connection.");
            }
        } catch (Exception e) {
            Log.e("Unexpected exception in module appWasRun: " + e);
        }
	}
	
	/**
	 * This module will send a request to the servers in
	 * order to register the application. 
	 * 
	 * @param applicationId : The uniquely given ID for the application 
	 */
	public void appWasRun(final int applicationId) {

	    Log.d("AppWasRun clicked");
	       
        try {
            // The public appWasRun sends the V2 operation, not APP_WAS_RUN.
            launchServerOperation(applicationId, OperationType.APP_WAS_RUN_V2);
        } catch (Exception e) {
            Log.e("There was an unexpected error in the AppWasRun operation and "
                    + "was intercepted at the top level.");
        }
    }
	
	
	/**
	 * This module will send a request to the servers in
	 * order to register an action that from the application.  
	 * 
	 * 
	 * @param actionId : A unique ID used to identify the action that has taken place.
	 */
	public void actionTaken(final int actionId){
	       try {
	            // An actionId shares the same non-negative rule and connectivity check as
	            // application ids.
	            launchServerOperation(actionId, OperationType.ACTION_TAKEN);
	       } catch (Exception e) {
	            Log.e("There was an unexpected error in the ActionTaken operation and "
	                    + "was intercepted at the top level.");
	        }   
	}
	
	
	/**
	 * Method to enable and disable the logging functionality in the SDK for the current publisher application.
	 * 
	 * @param isEnabled
	 *            True if logging is to be enabled, false otherwise.
	 * @return a reference to this instance of W3iConnect  
	 */
	public W3iConnect enableLogging(final boolean isEnabled) {
		// The logging switch is global, not per instance.
		Log.enableLogging(isEnabled);
        
		return this;
	}
}
