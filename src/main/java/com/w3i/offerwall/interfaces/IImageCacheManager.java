/*
 * Contract for a keyed Bitmap cache that can be emptied and released.
 */
package com.w3i.offerwall.interfaces;

import android.graphics.Bitmap;

public interface IImageCacheManager {
	public Bitmap get(String key);

	public void add(String key, Bitmap value);

	public void clear();

	public void release();
}
