package com.w3i.offerwall.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Breaks the references a view tree holds (drawable callbacks, click listeners, children), so a
 * released screen can be collected.
 */
public class Unbinder {

	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Unhooks the background from the view, so the drawable no longer refers to it.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are unbound before removeAllViews, which would otherwise leave nothing to
			// walk.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindReferences(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews or click listeners.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
	}
}
