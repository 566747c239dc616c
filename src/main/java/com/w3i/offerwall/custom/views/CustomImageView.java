/*
 * An ImageView that fades in each bitmap it receives over 400 ms and can load an image from a URL
 * by handing itself to ImageDownloadManager. Construction sets a 100-pixel minimum size, attaches
 * the fade animation and clears the image. release clears it again through the same fading setter.
 */
package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.w3i.common.Log;
import com.w3i.offerwall.interfaces.ICustomImageView;
import com.w3i.offerwall.manager.ImageDownloadManager;

public class CustomImageView extends ImageView implements ICustomImageView {

	public CustomImageView(Context context) {
		super(context);

		init(context);
		setupView();
	}

	private void init(Context context) {
		setMinimumHeight(100);
		setMinimumWidth(100);
	}

	private void setupView() {
		setImageAnimation();
		// Calling the superclass here clears the image without starting the fade.
		super.setImageBitmap(null);
	}

	public void setImageFromInternet(String url) {
		setImageFromInternet(url, null);
	}
	
	public void setImageFromInternet(String url, ImageDownloadManager.OnDownloadComplete listener) {
		ImageDownloadManager.getInstance()
				.downloadBitmapToImageView(this, url, listener);
	}

	
	public void setImageBitmap(Bitmap bm) {

		try {
			Animation anim = getAnimation();
			// If the view's animation has been cleared, a new fade is built and attached, so
			// startNow is never called on null.
			if (anim == null) {
				anim = setImageAnimation();
			}

			anim.startNow();
			super.setImageBitmap(bm);
		} catch (Exception e) {
			Log.e("CustomImageView: Unexpected exception in setImageBitmap");
			e.printStackTrace();
		}
	}

	private Animation setImageAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(400);
		setAnimation(anim);
		return anim;
	}


	@Override
	public void release() {
		setImageBitmap(null);
	}

}
