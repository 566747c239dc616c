package com.w3i.offerwall.interfaces;

/**
 * Implemented by image views that hold an image to be freed.
 */
public interface ICustomImageView {

	/**
	 * Lets go of the image the view holds.
	 */
	public void release();
}
