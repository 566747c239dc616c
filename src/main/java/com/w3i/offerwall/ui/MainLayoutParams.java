package com.w3i.offerwall.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

/**
 * Adaption of the main layout.
 * 
 * <p>
 * 		Sets the screen dependent size and place the layout in the center of the screen.
 * </p>
 */
public class MainLayoutParams extends RelativeLayout.LayoutParams {
	
	/**
	 * Adaption of the main layout.
	 * 
	 * <p>
	 * 		Sets the screen dependent size and place the layout in the center of the screen.
	 * </p>
	 * 
	 * @param context The android context.
	 * @param screenSize The android device screen size (defined by the density).
	 */
	public MainLayoutParams(Context context, DeviceScreenSize screenSize) {
		// Screens other than LARGE and EXTRA_LARGE keep FILL_PARENT and take up the whole parent.
		super(FILL_PARENT, FILL_PARENT);
		
		// Width and height swap with the orientation, so for example a LARGE screen is 480 wide
		// and 640 high in portrait, and 640 wide and 480 high otherwise.
		int orientation = context.getResources().getConfiguration().orientation;
		switch(screenSize.getScreenSize()) {
		case LARGE :
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = 640;
				width = 480;
			} else {
				height = 480;
				width = 640;
			}
			break;
		case EXTRA_LARGE :
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = 800;
				width = 600;
			} else {
				height = 600;
				width = 800;
			}
			break;
		default :
			break;
		}
		// The fixed-size layout is centred in its parent.
		addRule(RelativeLayout.CENTER_IN_PARENT);
	}

}
