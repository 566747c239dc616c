/*
 * Callback that reports a flip at a list position, with its view.
 */
package com.w3i.offerwall.listeners;

import android.view.View;

public interface OnFlipListener {
	
	public void onFlip(int position, View view);
}
