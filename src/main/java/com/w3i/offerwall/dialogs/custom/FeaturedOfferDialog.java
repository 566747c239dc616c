/*
 * A cancelable dialog built on BaseDialog that stacks a FeaturedDialogTitle above a
 * FeaturedDialogBody. The title's close view dismisses it. Offer data and click listeners pass
 * through to the body, and the title text goes to the header. dismiss also releases both parts and
 * nulls their fields, so after a dismiss the forwarding setters do nothing.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.manager.ImageService;

public class FeaturedOfferDialog extends BaseDialog
{
    private FeaturedDialogTitle title;
    private FeaturedDialogBody body;

    public FeaturedOfferDialog(Context context)
    {
        super(context);
        this.init();
    }

    public FeaturedOfferDialog(Context context, int theme)
    {
        super(context, theme);
        this.init();

    }

    private void init()
    {
        this.setDialogBackground(new ImageService().getDrawableImage(getContext(), "cta_dialog_bg_x2.png"));
        this.setCancelable(true);

        title = new FeaturedDialogTitle(getContext());

        body = new FeaturedDialogBody(getContext());

        // The close click goes through dismiss, which also releases the title and body.
        title.setOnCloseClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FeaturedOfferDialog.this.dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(title, params);
        // The body gets its own params object rather than sharing the title's instance.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1f);
        this.addView(body, params);

        // A default header text, kept until setTitle replaces it.
        title.setTitle("Featured Offer Dialog");
    }

    @Override
    public void setTitle(CharSequence text)
    {
        if (this.title != null)
        {
            // The title shows the text of any CharSequence, without its styling.
            this.title.setTitle(text == null ? null : text.toString());
        }
    }

    public void setOffer(OfferFull offer)
    {
        if (this.body != null)
        {
            this.body.setOffer(offer);
        }
    }

    public void setOnOfferClickListener(View.OnClickListener listener)
    {
        if (this.body != null)
        {
            this.body.setOnOfferClickListener(listener);
        }
    }

    public void setOfferDescription(String description)
    {
        if (this.body != null)
        {
            this.body.setOfferDescription(description);
        }
    }

    public void setOfferName(String name)
    {
        if (this.body != null)
        {
            this.body.setOfferName(name);
        }
    }

    public void setOnButtonClickListener(View.OnClickListener listener)
    {
        if (this.body != null)
        {
            this.body.setOnButtonClickListener(listener);
        }
    }

    @Override
    public void dismiss()
    {
        // The dialog is dismissed first and then released. release nulls both fields, so a second
        // dismiss skips the release work and later setters become no-ops.
        super.dismiss();
        this.release();
    }

    /**
     * The body has its background and listener cleared and releases its own content; the title
     * is fully released.
     */
    public void release()
    {
        if (this.body != null)
        {
            // The body's background and its own click listener are cleared before body.release
            // clears the panel, the button and the children.
            this.body.setBackgroundDrawable(null);
            this.body.setOnClickListener(null);
            this.body.release();
            this.body = null;
        }

        if (this.title != null)
        {
            this.title.release();
            this.title = null;
        }
    }
}
