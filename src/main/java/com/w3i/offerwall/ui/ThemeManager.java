package com.w3i.offerwall.ui;

import android.graphics.Color;

/**
 * Colours and button images of the offer wall screens. Images are asset file names loaded by
 * ImageService.
 */
public class ThemeManager {

	private static ThemeManager instance = null;

	private ThemeManager() {
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * These getters return asset file names, not resource ids.
	 */
	public String getButtonNormal() {
		return "button_normal.png";
	}

	public String getButtonPressed() {
		return "button_pressed.png";
	}

	public String getCloseButton() {
		return "close_button.png";
	}

	public String getTopBarLandscapeHighResolution() {
		return "top_bar_bg.png";
	}

	/**
	 * 1001 top bar title, 1002 offer title, 1003 offer description, 1004 offer list background,
	 * 1005 history text, 1006 history title and header, 1007 selected button text, 1008 unselected
	 * button text.
	 */
	public int getColor(int id) {
		// Ids not listed here, such as 1002, 1005 and 1006, fall through to black, as does any
		// unknown id.
		switch (id) {
		case 1001:
		case 1008:
			return Color.WHITE;
		case 1003:
			return Color.DKGRAY;
		case 1004:
			return Color.WHITE;
		case 1007:
			return Color.rgb(0x1F, 0x3A, 0x5F);
		default:
			return Color.BLACK;
		}
	}
}
