/*
 * Gives a ScrollView, which holds a single direct child, a vertical LinearLayout inside it, so
 * rows added through addRow stack top to bottom and scroll together. release empties the inner
 * layout and detaches it from the scroll view.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class DialogScrollContainer extends ScrollView
{

    private LinearLayout container;

    public DialogScrollContainer(Context context)
    {
        super(context);
        this.init();
        this.createLayout(context);
    }

    private void init()
    {
    }

    private void createLayout(Context context)
    {
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.container);
    }

    public void addRow(View view)
    {
        // Each row is forced to full width and its own height, replacing any layout params the
        // view already carried.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        this.container.addView(view);
    }

    public void release()
    {
        this.container.removeAllViews();
        this.removeView(container);
    }

}
