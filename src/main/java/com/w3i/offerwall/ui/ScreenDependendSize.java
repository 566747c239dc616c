/*
 * Holds one size for each of four screen classes and, after setScreensizes, the chosen value
 * scaled by the screen density in size, which stays 0 until that call.
 */
package com.w3i.offerwall.ui;

public class ScreenDependendSize {

	public int SMALL;
	public int NORMAL;
	public int LARGE;
	public int XLARGE;

	public int size;

	public ScreenDependendSize (int s, int n, int l, int x) {
		SMALL = s;
		NORMAL = n;
		LARGE = l;
		XLARGE = x;
	}

	/**
	 * Each call resets size from the base value before scaling, so repeated calls do not compound;
	 * for example NORMAL 80 at density 2 gives 160. An empty array does nothing.
	 */
	public static void setScreensizes(final DeviceScreenSize screenSize, final ScreenDependendSize ... array){
		if (array.length > 0){
			switch (screenSize.getScreenSize()) {
			case SMALL:
				for (int i=0; i<array.length; i++){
					array[i].size = array[i].SMALL;
					array[i].size *= screenSize.getDensity(); 
				}
			break;
			case NORMAL:
				for (int i=0; i<array.length; i++){
					array[i].size = array[i].NORMAL;
					array[i].size *=  screenSize.getDensity();
				}
				break;
			case LARGE:
				for (int i=0; i<array.length; i++){
					array[i].size = array[i].LARGE;
					array[i].size *=  screenSize.getDensity();
				}
				break;
			case EXTRA_LARGE:
				for (int i=0; i<array.length; i++){
					array[i].size = array[i].XLARGE;
					array[i].size *=  screenSize.getDensity();
				}
				break;
			}	
		}
	}

}
