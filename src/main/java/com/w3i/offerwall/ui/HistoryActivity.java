/*
 * Shows the offer history screen: a HistoryLayout inside a RelativeLayout, sized from the device
 * screen class, with close and rewards buttons wired. Each resume opens a session and downloads
 * the history afresh, and each pause ends the session. Destroy releases the layout and clears the
 * shared HistoryManager.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.w3i.common.Log;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.HistoryManager;

public class HistoryActivity extends Activity{
	private RelativeLayout mainLayout = null;
	private HistoryLayout history = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		createLayout();
		
		setContentView(mainLayout);
	}
	
	private void createLayout(){
		DeviceScreenSize screenSize = DensityManager.getDeviceScreenSize(this);
		
		mainLayout = new RelativeLayout(this);
		
		history = new HistoryLayout(this, screenSize);
		mainLayout.addView(history);
		
		// Must run after the view is added, since it sets the layout params the parent uses for
		// it.
		setHistoryLayout(screenSize);
		
		history.setOnCloseClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		history.setOnRewardClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The offerwall is started before this screen finishes, so the user goes there
				// rather than back to the previous screen.
				new ActivityManager().startOfferwallActivity(HistoryActivity.this);
				finish();
				
			}
		});
	
	}
	
	private void setHistoryLayout(DeviceScreenSize screenSize){
		RelativeLayout.LayoutParams params = new MainLayoutParams(this, screenSize);
		
		history.setLayoutParams(params);
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// Layout params are rebuilt from the screen size read again at this point.
		setHistoryLayout(DensityManager.getDeviceScreenSize(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServerRequestManager.getInstance().createSession();
		Log.d("HistoryActivity: History is being refreshed");
		// downloadHistory clears the shared list first, so each resume shows a full reload.
		history.downloadHistory();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		ServerRequestManager.getInstance().endSession();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		history.release();
		mainLayout.removeAllViews();
		
		// Clearing the shared list means the next history screen starts empty.
		HistoryManager.getInstance().clear();
	}
	
}
