/*
 * A ViewFlipper that changes pages on horizontal swipes and slides pages in and out sideways. Each
 * child added through the one-argument addView gets a shared touch listener. That listener records
 * where a touch went down and, on release, flips to the next or previous page when the drag was
 * long enough and mostly horizontal; other touches go to the displayed child. showNext and
 * showPrevious are overridden to stop at the ends instead of wrapping. They set slide animations
 * that match the direction before each flip and then tell the OnFlipListener the new index and
 * view.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.w3i.offerwall.listeners.OnFlipListener;

/**
 * Helper widget on which one can implement horizontal flipping functionality.
 */
public class HorizontalViewFlipper extends ViewFlipper
{
    /**
     * Distance in pixels required to initiate a swipe movement
     */
    public static final int DRAG_MIN_DISTANCE = 50;

    /**
     * Swipe movement duration
     */
    public static final int ANIMATION_LENGTH = 150;

    /**
     * The coordinates of the last ACTION_DOWN, shared by all children; event coordinates are
     * relative to the touched child.
     */
    private float prevX = 0, prevY = 0;
    private OnFlipListener onFlip = null;

    /**
     * Constructor
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public HorizontalViewFlipper(Context context)
    {
        super(context);
    }

    @Override
    public void showNext()
    {
        // Only moves when a later child exists: with 3 children, showing index 2 does nothing
        // instead of wrapping to 0.
        if (getDisplayedChild() < getChildCount() - 1)
        {
            // The animations are set before super.showNext so the switch uses the leftward slide.
            this.setOutAnimation(AnimationHelper.outToLeftAnimation(ANIMATION_LENGTH));
            this.setInAnimation(AnimationHelper.inFromRightAnimation(ANIMATION_LENGTH));

            super.showNext();
            if (onFlip != null)
            {
                // The listener runs after the switch, so it receives the new index and its view.
                onFlip.onFlip(getDisplayedChild(), getChildAt(getDisplayedChild()));
            }
        }
    }

    @Override
    public void showPrevious()
    {
        if (getDisplayedChild() > 0)
        {
            this.setOutAnimation(AnimationHelper.outToRightAnimation(ANIMATION_LENGTH));
            this.setInAnimation(AnimationHelper.inFromLeftAnimation(ANIMATION_LENGTH));

            super.showPrevious();
            if (onFlip != null)
            {
                onFlip.onFlip(getDisplayedChild(), getChildAt(getDisplayedChild()));
            }
        }
    }

    /**
     * Registers a callback to be invoked whenever the flipper's child changes
     *
     * @param listener the call back that will be invoked
     */
    public void setOnFlipListener(OnFlipListener listener)
    {
        this.onFlip = listener;
    }

    private OnTouchListener onChildTouch = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Swipes are only detected on children that accept ACTION_DOWN. If the child's
            // onTouchEvent returns false for it, the platform stops sending that gesture's later
            // events to the child, and ACTION_UP never reaches this listener.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    prevX = event.getX();
                    prevY = event.getY();
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    float deltaX = prevX - event.getX();
                    float deltaY = prevY - event.getY();

                    // Example: down at (200,100), up at (120,110) gives deltaX 80 and deltaY -10;
                    // 80 is at least 50 and larger than 10, so the page flips. Up at x 170 gives
                    // deltaX 30, too short. deltaX 60 with deltaY 60 counts as vertical, so
                    // neither flips.
                    if (Math.abs(deltaX) < DRAG_MIN_DISTANCE || Math.abs(deltaY) >= Math.abs(deltaX))
                    {
                        break;
                    }

                    // A positive deltaX means the finger moved left, which shows the next page.
                    // The event is consumed even at the last page, where showNext does nothing.
                    if (deltaX > 0)
                    {
                        showNext();
                        return true;
                    }

                    if (deltaX < 0)
                    {
                        showPrevious();
                        return true;
                    }

                    break;
                }

            }

            // Events that don't trigger a flip go to the displayed child's own onTouchEvent, and
            // its result is returned.
            return getChildAt(getDisplayedChild()).onTouchEvent(event);
        }
    };

    @Override
    public void addView(View child)
    {
        // This replaces any touch listener the child already had.
        child.setOnTouchListener(onChildTouch);
        super.addView(child);
    }

    /**
     * Each animation slides horizontally by fractions of the parent's width, where 1.0 is one full
     * width. For example, in-from-right starts one width to the right and ends in place. All four
     * run for the given duration with an accelerating interpolator, so they start slowly and speed
     * up.
     */
    private static class AnimationHelper
    {
        public static Animation inFromRightAnimation(int duration)
        {
            Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);
            inFromRight.setDuration(duration);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            return inFromRight;
        }

        public static Animation outToLeftAnimation(int duration)
        {
            Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);
            outtoLeft.setDuration(duration);
            outtoLeft.setInterpolator(new AccelerateInterpolator());
            return outtoLeft;
        }

        public static Animation inFromLeftAnimation(int duration)
        {
            Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);
            inFromLeft.setDuration(duration);
            inFromLeft.setInterpolator(new AccelerateInterpolator());
            return inFromLeft;
        }

        public static Animation outToRightAnimation(int duration)
        {
            Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f);
            outtoRight.setDuration(duration);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }
    }
}
