package com.w3i.offerwall;

/**
 * The Constants class implements the constants needed across classes.
 *
 */
public class Constants {
	
	/**
	 * Orientation selectors; BOTH is 0, so an unset int field defaults to allowing either
	 * orientation.
	 */
	public static final int BOTH = 0;
	public static final int PORTRAIT_MODE = 1;
	public static final int LANDSCAPE_MODE = 2;
	
	/**
	 * Pixel sizes paired per screen class; the 10 inch pair is larger than the 7 inch pair in both
	 * dimensions.
	 */
	public static final int WIDTH_7_INCH = 480;
	public static final int HEIGHT_7_INCH = 640;
	
	public static final int WIDTH_10_INCH = 600;
	public static final int HEIGHT_10_INCH = 800;	
}
