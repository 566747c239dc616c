/*
 * Lays out up to three dialog buttons in one centred horizontal row, creating each button the
 * first time its setter is called. Each button is inserted at an index that depends on which
 * buttons already exist, so the row always reads positive, neutral, negative, whatever order the
 * setters run in. The remove methods detach a button and null its field, so a later setter builds
 * a fresh one. The hide methods only set the button to GONE and keep the field. release removes
 * all three buttons and clears the row's background.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DialogButtonsLayout extends LinearLayout
{
    /**
     * Fixed view ids, one per button, assigned when each button is created.
     */
    public static final int ID_POSITIVE = 1001;
    public static final int ID_NEGATIVE = 1002;
    public static final int ID_NEUTRAL = 1003;

    private Button positiveButton;

    private Button negativeButton;

    private Button neutralButton;

    public DialogButtonsLayout(Context context)
    {
        super(context);

        init();
    }

    private void init()
    {
        // A weight sum of 3 fits three buttons of weight 1 each. With fewer buttons, the unclaimed
        // share of spare width stays empty, so a lone button gets one third of the spare width,
        // not all of it.
        this.setWeightSum(3f);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }

    private void createPositiveButton(Context context)
    {
        this.positiveButton = new Button(context);
        // The width is WRAP_CONTENT with weight 1, so each button keeps its text width and adds an
        // equal share of the leftover row width; the 5 px margins space buttons apart.
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(5, 5, 5, 5);
        this.positiveButton.setLayoutParams(params);

        this.positiveButton.setId(ID_POSITIVE);
        // Index 0 keeps the positive button first even when neutral or negative were created
        // earlier.
        this.addView(this.positiveButton, 0);
    }

    private void createNeutralButton(Context context)
    {
        this.neutralButton = new Button(context);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(5, 5, 5, 5);
        this.neutralButton.setLayoutParams(params);
        this.neutralButton.setId(ID_NEUTRAL);
        // Neutral goes right after positive if positive exists, else first. With positive and
        // negative already present it lands at index 1, between them.
        this.addView(this.neutralButton, this.positiveButton != null ? 1 : 0);
    }

    private void createNegativeButton(Context context)
    {
        this.negativeButton = new Button(context);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(5, 5, 5, 5);
        this.negativeButton.setLayoutParams(params);
        this.negativeButton.setId(ID_NEGATIVE);
        // Negative is placed after however many of positive and neutral exist: index 2 with both,
        // 1 with one, 0 with none. Because removal nulls a field and detaches its view, this count
        // matches the attached buttons.
        int position = 0;
        if (this.positiveButton != null)
        {
            position += 1;
        }
        if (this.neutralButton != null)
        {
            position += 1;
        }
        this.addView(this.negativeButton, position);

    }

    public void setPositiveButton(final String text, OnClickListener listener)
    {
        // Only the first call creates the button; later calls reuse it and just replace the
        // listener and text.
        if (this.positiveButton == null)
        {
            this.createPositiveButton(this.getContext());
        }
        this.positiveButton.setOnClickListener(listener);
        this.positiveButton.setText(text);
    }

    public void setNeutralButton(String text, OnClickListener listener)
    {
        if (this.neutralButton == null)
        {
            this.createNeutralButton(this.getContext());
        }
        this.neutralButton.setOnClickListener(listener);
        this.neutralButton.setText(text);
    }

    public void setNegativeButton(String text, OnClickListener listener)
    {
        if (this.negativeButton == null)
        {
            this.createNegativeButton(this.getContext());
        }
        this.negativeButton.setOnClickListener(listener);
        this.negativeButton.setText(text);
    }

    /**
     * Unlike hiding, removing nulls the field, so the next setPositiveButton creates a new button
     * at index 0.
     */
    public void removePositiveButton()
    {
        if (this.positiveButton != null)
        {
            this.removeView(this.positiveButton);
            this.positiveButton = null;
        }
    }

    public void removeNeutralButton()
    {
        if (this.neutralButton != null)
        {
            this.removeView(this.neutralButton);
            this.neutralButton = null;
        }

    }

    public void removeNegativeButton()
    {
        if (this.negativeButton != null)
        {
            this.removeView(this.negativeButton);
            this.negativeButton = null;
        }

    }

    public void hidePositiveButton()
    {
        if (this.positiveButton != null)
        {
            // GONE takes no space, but the field stays set, so the setter reuses this button and
            // the index counts for the other buttons still include it.
            this.positiveButton.setVisibility(View.GONE);
        }
    }

    public void hideNeutralButton()
    {
        if (this.neutralButton != null)
        {
            this.neutralButton.setVisibility(View.GONE);
        }
    }

    public void hideNegativeButton()
    {
        if (this.negativeButton != null)
        {
            this.negativeButton.setVisibility(View.GONE);
        }
    }

    public void release()
    {
        // Each remove is a no-op for a button that was never created; removeAllViews then clears
        // any remaining children.
        this.removePositiveButton();
        this.removeNeutralButton();
        this.removeNegativeButton();
        this.setBackgroundDrawable(null);
        this.removeAllViews();
    }
}
