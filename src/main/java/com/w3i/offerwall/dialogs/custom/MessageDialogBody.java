/*
 * Builds a vertical LinearLayout with a TextView over a Button, all in the constructor. The three
 * setters only change the message, the button label and the click listener, so a caller can fill
 * the body after constructing it.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.offerwall.manager.ImageService;

/**
 * Vertical body of the message dialog: the message text over one button styled like the featured
 * dialog's "Get It!" button.
 */
public class MessageDialogBody extends LinearLayout
{
    private TextView text;
    private Button button;

    public MessageDialogBody(Context context)
    {
        super(context);

        this.text = new TextView(context);
        this.button = new Button(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.text);
        this.addView(this.button);

        // Weight 1 lets the message take whatever height is left after the button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(10, 10, 10, 10);
        this.text.setLayoutParams(params);
        this.text.setTextSize(16);
        this.text.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Side margins of 50 inset the full-width button; the margins and the minimum height are
        // pixel values.
        buttonParams.setMargins(50, 5, 50, 5);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.button.setLayoutParams(buttonParams);
        this.button.setMinimumHeight(50);
        this.button.setTextColor(Color.WHITE);
        // A nine-patch lets the background stretch to the button's width without distorting its
        // edges.
        this.button.setBackgroundDrawable(new ImageService().getNinePatchDrawableImage(context, "cta_dialog_button.9.png"));
    }

    public void setText(String value)
    {
        this.text.setText(value);
    }

    public void setButtonText(String value)
    {
        this.button.setText(value);
    }

    public void setButtonClickListener(OnClickListener listener)
    {
        this.button.setOnClickListener(listener);
    }
}
