package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.OfferManager;

/**
 * This class represents the offer description controller.
 */
public class OfferDescriptionActivity extends Activity {
	
	/**
	 * This is the offer description layout instance.
	 */
	private OfferDescriptionLayout offerDescription = null;
	
	/**
	 * This is the main layout instance.
	 */
	private RelativeLayout mainLayout = null;
	
	/**
	 * This is the device screen size we are running on.
	 */
	private DeviceScreenSize screenSize;
	
	/**
	 * Is used to indicate that the view has been closed.
	 */
	private boolean isFinished = false;
	
	/**
	 * Is used to save the offer of the click we track.
	 */
	private OfferBasic offer = null;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        screenSize = DensityManager.getDeviceScreenSize(this);
		offer = OfferManager.getInstance().getSelectedOffer();
		
		// requestFeature has to run before setContentView, otherwise Android throws an exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        createViews();
		setLayoutParams();
		setContentView(mainLayout);
    }
    
    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// A session is opened on every resume and closed in onPause, so each visible period gets
    	// its own session.
    	ServerRequestManager.getInstance().createSession();
    	
    	// The offer and the listeners are set again on every resume; the offer itself was read
    	// only once, in onCreate.
    	offerDescription.setOffer(offer);
    	offerDescription.setOnProceedClicked(new View.OnClickListener() {
			public void onClick(View v) {
				offerDescription.showProgressDialog();
				ServerRequestManager.getInstance().saveOfferClick(OfferDescriptionActivity.this, offer, new OnTaskCompletedListener() {
					public void onTaskCompleted(String result) {
						if(offerDescription != null)
							offerDescription.dismissProgressDialog();
						// The result can arrive after the activity has been destroyed; isFinished
						// stops finish() from being called a second time.
						if(!isFinished)
							finish();
					}
				});
			}
		});
    	offerDescription.setOnCloseListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	ServerRequestManager.getInstance().endSession();
    }
    
    /**
     * Creates all the views of the activity and adds them to the main view.
     */
    private void createViews() {
		mainLayout = new RelativeLayout(this);
		offerDescription = new OfferDescriptionLayout(this, screenSize);
		mainLayout.addView(offerDescription);
	}
    
    private void setLayoutParams() {
		MainLayoutParams lp = new MainLayoutParams(this, screenSize);
        offerDescription.setLayoutParams(lp);
	}
    
	/**
     * Is called if the configuration of the activity changes.
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The layout params are rebuilt so the width and height follow the new orientation.
    	setLayoutParams();
    }
	
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// This is set before the views are released, so a save-click callback that arrives later
		// will not try to finish the activity.
		isFinished = true;
		try {
			offerDescription.release();
			mainLayout.removeAllViews();
		} catch(Exception ex) {
			Log.d("OfferDescriptionActivty: Unexpected exception caught in onDestroy().");
			ex.printStackTrace();
		}
	}
}
