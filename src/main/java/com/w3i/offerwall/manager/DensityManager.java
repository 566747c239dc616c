package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.w3i.offerwall.ui.DeviceScreenSize;

/**
 * Reads the screen size class and density of the device.
 */
public class DensityManager {

	/**
	 * An undefined size class counts as NORMAL, so the result is never null.
	 */
	public static DeviceScreenSize getDeviceScreenSize(Context context) {
		// The mask keeps only the size bits; other bits of screenLayout would otherwise miss every
		// case.
		int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DeviceScreenSize.ScreenSize size;
		switch (layout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			size = DeviceScreenSize.ScreenSize.SMALL;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			size = DeviceScreenSize.ScreenSize.LARGE;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			size = DeviceScreenSize.ScreenSize.EXTRA_LARGE;
			break;
		default:
			size = DeviceScreenSize.ScreenSize.NORMAL;
			break;
		}
		// density is the display scale, e.g. 1.5 on a 240 dpi screen.
		return new DeviceScreenSize(size, context.getResources().getDisplayMetrics().density);
	}
}
