package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

/**
 * A ViewSwitcher that fades between its two views on showNext(). Subclasses add the two views.
 */
public class FadingViewSwitcher extends ViewSwitcher {

	public FadingViewSwitcher(Context context) {
		super(context);
		setAnimations();
	}

	public FadingViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimations();
	}

	/**
	 * Both constructors set the fades, so code-built and inflated switchers animate alike.
	 */
	private void setAnimations() {
		setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
	}
}
