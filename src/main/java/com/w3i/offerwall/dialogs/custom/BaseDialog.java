package com.w3i.offerwall.dialogs.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog without a title whose content is a vertical container; subclasses add their views to
 * it and give it a background image. The window itself is transparent.
 */
public class BaseDialog extends Dialog {

	private LinearLayout container;

	public BaseDialog(Context context) {
		super(context);
		init(context);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		// Must be requested before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent, so only the container's background image shows, including around its edges.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		setContentView(container);
	}

	/**
	 * Adds to the vertical container, below views added earlier.
	 */
	public void addView(View view) {
		container.addView(view);
	}

	public void addView(View view, ViewGroup.LayoutParams params) {
		container.addView(view, params);
	}

	public void setDialogBackground(Drawable background) {
		container.setBackgroundDrawable(background);
	}
}
