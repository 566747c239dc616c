// Stand-in for the ViewFlinger pager widget (com.egoclean.android.widget.flinger): a small
// horizontal pager written from its callers in CTADialogBody, with only the members they use.
package com.egoclean.android.widget.flinger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and shows one at a time. A horizontal
 * swipe of a third of the width moves to the next or previous screen unless the current screen is
 * locked.
 */
public class ViewFlinger extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChanging(View newScreen, int newScreenIndex);

		void onScreenChanged(View newScreen, int newScreenIndex);
	}

	private final Scroller scroller;
	private OnScreenChangeListener listener;
	private int currentScreen = 0;
	private boolean locked = false;
	private float downX;
	private int downScrollX;
	private boolean dragging = false;

	public ViewFlinger(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void lockCurrentScreen() {
		locked = true;
	}

	public void unlockCurrentScreen() {
		locked = false;
	}

	/**
	 * Moves to the given screen (clamped to the children), scrolling smoothly when animate is set.
	 */
	public void snapToScreen(int index, boolean animate) {
		if (getChildCount() == 0) {
			currentScreen = 0;
			return;
		}
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		currentScreen = index;
		View screen = getChildAt(index);
		if (listener != null) {
			listener.onScreenChanging(screen, index);
		}
		int dx = index * getWidth() - getScrollX();
		if (animate && dx != 0) {
			scroller.startScroll(getScrollX(), 0, dx, 0, 300);
			invalidate();
		} else {
			scroller.forceFinished(true);
			scrollTo(index * getWidth(), 0);
			if (listener != null) {
				listener.onScreenChanged(screen, index);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (scroller.isFinished() && listener != null && currentScreen < getChildCount()) {
				listener.onScreenChanged(getChildAt(currentScreen), currentScreen);
			}
			postInvalidate();
		}
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		if (currentScreen >= getChildCount()) {
			currentScreen = Math.max(0, getChildCount() - 1);
		}
		scrollTo(currentScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			height = Math.max(height, child.getMeasuredHeight());
		}
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!locked && Math.abs(event.getX() - downX) > 10) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!locked) {
				scrollTo(downScrollX - (int) (event.getX() - downX), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (!locked) {
				float delta = event.getX() - downX;
				int target = currentScreen;
				if (delta < -getWidth() / 3f) {
					target++;
				} else if (delta > getWidth() / 3f) {
					target--;
				}
				snapToScreen(target, true);
			}
			return true;
		}
		return false;
	}
}
