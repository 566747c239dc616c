/*
 * Hosts the offer wall screen: onCreate wraps an OfferwallLayout in a RelativeLayout root, selects
 * its rewards view and wires the history and close buttons, both of which finish this activity.
 * onResume opens a server session and downloads offers each time the screen returns to the front,
 * and onPause ends that session. onDestroy releases the layout and clears the OfferManager
 * singleton.
 */
package com.w3i.offerwall.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DensityManager;
import com.w3i.offerwall.manager.OfferManager;

public class OfferwallActivity extends Activity {

	private OfferwallLayout offerwall = null;
	private DeviceScreenSize screenSize;
	private RelativeLayout offerwallLayout=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Base the screen size of the device
		screenSize = DensityManager.getDeviceScreenSize(this);
		offerwallLayout=new RelativeLayout(this);
		offerwall = new OfferwallLayout(OfferwallActivity.this, screenSize);
		offerwall.setRewardsSelected();
		// Params are set before addView so the root keeps these MainLayoutParams instead of
		// generating default ones.
		this.setLayoutParams();
		offerwallLayout.addView(offerwall);
		setContentView(offerwallLayout);

		offerwall.setHistoryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history screen is started and this activity finished, so the wall does not
				// stay underneath it.
				new ActivityManager()
						.startHistoryActivity(OfferwallActivity.this);
				OfferwallActivity.this.finish();
			}
		});

		offerwall.setCloseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OfferwallActivity.this.finish();
			}
		});

	}

	private void setLayoutParams() {
		// Rebuilt from the screen size captured in onCreate; the screen is not measured again
		// here.
		ViewGroup.LayoutParams params = new MainLayoutParams(this, screenSize);

		offerwall.setLayoutParams(params);

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Log session creation
		ServerRequestManager.getInstance().createSession();

		// Offers are fetched again on every resume, not only on first creation.
		offerwall.downloadOffers();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Log session end
		ServerRequestManager.getInstance().endSession();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The layout is released before the OfferManager contents are cleared.
		offerwall.release();
		OfferManager.getInstance().clear();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only runs for configuration changes the activity declares it handles itself; otherwise
		// the activity is recreated and onCreate runs again.
		this.setLayoutParams();
	}
	
}
