/*
 * Stacks an OfferLayout panel above a full-width "Get It!" button; both constructors build it
 * through init. The panel has weight 1 of a sum of 1, so it fills whatever height the button
 * leaves. ImageService loads two nine-patch images for the button, and a touch listener swaps
 * between them to show a pressed state. The setters forward offer data and click listeners to the
 * panel or the button. release clears listeners and backgrounds, releases the panel and removes
 * both children.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.manager.ImageService;

public class FeaturedDialogBody extends LinearLayout
{

    private OfferLayout offerLayout;
    private Button getItButton;

    private Drawable getItButtonUp;
    private Drawable getItButtonDown;

    public FeaturedDialogBody(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public FeaturedDialogBody(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        this.offerLayout = new OfferLayout(getContext());
        this.getItButton = new Button(getContext());

        this.setOrientation(LinearLayout.VERTICAL);
        this.setWeightSum(1f);
        this.addView(this.offerLayout);
        this.addView(this.getItButton);

        // FILL_PARENT height with weight 1 lets the panel take all vertical space left after the
        // button's wrapped height; its 5 px margins inset it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, 1f);
        params.setMargins(5, 5, 5, 5);
        this.offerLayout.setLayoutParams(params);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 50 px side margins narrow the full-width button; this gravity places the button
        // inside its parent, not its text.
        buttonParams.setMargins(50, 5, 50, 5);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.getItButton.setLayoutParams(buttonParams);
        this.getItButton.setText("Get It!");
        this.getItButton.setMinimumHeight(50);

        // Separate drawables for the released and pressed looks, swapped by the touch listener
        // below.
        this.getItButtonUp = new ImageService().getNinePatchDrawableImage(getContext(), "cta_dialog_button.9.png");
        this.getItButtonDown = new ImageService()
                .getNinePatchDrawableImage(getContext(), "cta_dialog_button_down.9.png");

        getItButton.setBackgroundDrawable(this.getItButtonUp);
        getItButton.setTextColor(Color.WHITE);

        this.getItButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_DOWN shows the pressed image with black text, MOVE keeps it, and any
                // other action (up, cancel, outside) restores the released look. Returning false
                // lets the button handle the event itself, so its OnClickListener still fires.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        FeaturedDialogBody.this.getItButton.setBackgroundDrawable(getItButtonDown);
                        FeaturedDialogBody.this.getItButton.setTextColor(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        FeaturedDialogBody.this.getItButton.setBackgroundDrawable(getItButtonUp);
                        FeaturedDialogBody.this.getItButton.setTextColor(Color.WHITE);
                }
                return false;
            }
        });

        // The panel background is set after the panel is added and given its layout params.
        this.offerLayout.setBackgroundDrawable(new ImageService().getDrawableImage(getContext(), "cta_offer_bg_x2.png"));
    }

    public void setOffer(OfferFull offer)
    {
        if (this.offerLayout != null)
        {
            this.offerLayout.setOffer(offer);
        }
    }

    public void setOnOfferClickListener(OnClickListener listener)
    {
        if (this.offerLayout != null)
        {
            this.offerLayout.setOnClickListener(listener);
        }
    }

    public void setOfferDescription(String description)
    {
        if (this.offerLayout != null)
        {
            this.offerLayout.setOfferDescription(description);
        }
    }

    public void setOfferName(String name)
    {
        if (this.offerLayout != null)
        {
            this.offerLayout.setOfferName(name);
        }
    }

    public void release()
    {
        if (this.offerLayout != null)
        {
            // Listeners and backgrounds are cleared before OfferLayout.release runs.
            this.offerLayout.setOnClickListener(null);
            this.offerLayout.setBackgroundDrawable(null);
            this.offerLayout.release();
        }

        if (this.getItButton != null)
        {
            this.getItButton.setOnClickListener(null);
            this.getItButton.setBackgroundDrawable(null);
        }

        // Both children are detached here, although the fields still point at them.
        this.removeAllViews();
    }

    public void setOnButtonClickListener(OnClickListener listener)
    {
        if (this.getItButton != null)
        {
            this.getItButton.setOnClickListener(listener);
        }
    }

}
