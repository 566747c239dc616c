package com.w3i.offerwall.ui;

/**
 * The screen size class of the device together with its display density. Made by DensityManager
 * and handed to every layout, which picks its sizes from it (ScreenDependendSize).
 */
public class DeviceScreenSize {

	/**
	 * The platform's screen size classes; DensityManager maps an undefined class to NORMAL.
	 */
	public enum ScreenSize {
		SMALL, NORMAL, LARGE, EXTRA_LARGE
	}

	private ScreenSize screenSize;
	private float density;

	/**
	 * density is the display scale, 1.0 at 160 dpi.
	 */
	public DeviceScreenSize(ScreenSize screenSize, float density) {
		this.screenSize = screenSize;
		this.density = density;
	}

	public ScreenSize getScreenSize() {
		return screenSize;
	}

	public float getDensity() {
		return density;
	}
}
