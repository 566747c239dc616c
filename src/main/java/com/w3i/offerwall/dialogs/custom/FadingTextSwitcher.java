/*
 * Cross-fades between two TextViews held in a ViewSwitcher, using the platform fade animations
 * whenever switchText is called. Each styling setter applies the same value to both views, so the
 * text looks the same whichever one is showing. The background and padding overrides go to the two
 * TextViews instead of the switcher itself. The text setters parse HTML markup. Each setter and
 * switchText catches any exception, logs it and prints the stack trace instead of rethrowing.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.w3i.common.Log;

/**
 * Extension of the ViewSwitcher class that creates a TextView switcher that
 * performs a fade in fade out animation when switching out TextViews
 */
public class FadingTextSwitcher extends ViewSwitcher
{
    /**
     * primaryText is child 0 and is displayed first; secondaryText is child 1.
     */
    private TextView primaryText;
    private TextView secondaryText;

    public FadingTextSwitcher(Context context)
    {
        super(context);
        // Children are added before the animations are set. A ViewSwitcher accepts at most two
        // children, so these two fill it.
        init(context);
        setAttributes();
    }

    private void init(Context context)
    {
        primaryText = new TextView(context);
        secondaryText = new TextView(context);

        addView(primaryText);
        addView(secondaryText);
    }

    private void setAttributes()
    {
        // Both animations are loaded once. On each switch the current view fades out while the
        // next fades in.
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }

    public void setTextSize(int size)
    {
        try
        {
            // TextView.setTextSize(float) reads the value as scaled pixels, so 14 gives 14 sp on
            // both views.
            primaryText.setTextSize(size);
            secondaryText.setTextSize(size);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setTextSize()");
            e.printStackTrace();
        }
    }

    public void setTextColor(int color)
    {
        try
        {
            primaryText.setTextColor(color);
            secondaryText.setTextColor(color);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setTextColor()");
            e.printStackTrace();
        }
    }

    public void setTypeface(Typeface typeface)
    {
        try
        {
            primaryText.setTypeface(typeface);
            secondaryText.setTypeface(typeface);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setTypeface()");
            e.printStackTrace();
        }
    }

    public void setPrimaryText(String text)
    {
        try
        {
            // Html.fromHtml turns tags such as bold into styled spans; text without tags shows as
            // is.
            primaryText.setText(Html.fromHtml(text));
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setPrimaryText()");
            e.printStackTrace();
        }
    }

    public void setSecondaryText(String text)
    {
        try
        {
            secondaryText.setText(Html.fromHtml(text));
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setSecondaryText()");
            e.printStackTrace();
        }
    }

    public void switchText()
    {
        try
        {
            // ViewSwitcher wraps past its last child, so with two children each call alternates:
            // primary to secondary, then back to primary.
            showNext();
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in switchText()");
            e.printStackTrace();
        }
    }

    public void setGravity(int gravity)
    {
        try
        {
            primaryText.setGravity(gravity);
            secondaryText.setGravity(gravity);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setGravity()");
            e.printStackTrace();
        }
    }

    /**
     * This override does not call the superclass, so the switcher's own background stays as it was
     * and only the two TextViews change.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        try
        {
            primaryText.setBackgroundColor(color);
            secondaryText.setBackgroundColor(color);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setBackgroundColor()");
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable drawable)
    {
        try
        {
            // The same Drawable instance is set on both TextViews.
            primaryText.setBackgroundDrawable(drawable);
            secondaryText.setBackgroundDrawable(drawable);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setBackgroundDrawable()");
            e.printStackTrace();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        try
        {
            // The padding goes to the two TextViews only; the superclass setPadding is not called
            // here.
            primaryText.setPadding(left, top, right, bottom);
            secondaryText.setPadding(left, top, right, bottom);
        }
        catch (Exception e)
        {
            Log.e("FadingTextSwitcher: Unexpected exception caught in setPadding()");
            e.printStackTrace();
        }
    }
}
