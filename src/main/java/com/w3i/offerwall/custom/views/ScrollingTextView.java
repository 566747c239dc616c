package com.w3i.offerwall.custom.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Single-line text that scrolls (marquee) when it is longer than its view, for long offer names.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats forever; it needs the single line and MARQUEE ellipsize set above.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs in a focused view, so the view always reports itself focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
