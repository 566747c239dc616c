/*
 * Declares loading an image from a URL into an ImageView, plus clear and release.
 */
package com.w3i.offerwall.interfaces;

import android.widget.ImageView;

public interface IImageDownloader {
	
	public void downloadBitmapToImageView(ImageView imageView, String url);
	
	public void clear();
	
	public void release();
}
