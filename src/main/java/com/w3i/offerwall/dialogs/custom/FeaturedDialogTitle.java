/*
 * Builds a dialog header row: a bold single-line title that fills the spare width, plus an
 * optional progress spinner, icon and close button created on demand. New views are inserted so
 * that the order is progress, icon, title, close. The spinner goes in at index 0, the icon just
 * after any spinner, and the close image at the end. Each optional view has show and hide methods
 * that only change visibility, remove methods that detach the view and null its field, and has-
 * methods that report whether the field is set. release removes the optional views, drops cached
 * drawables and detaches the title as well.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.manager.ImageService;

public class FeaturedDialogTitle extends LinearLayout
{
    /**
     * A minimum in pixels for the title, icon, spinner and close views. createProgress also
     * subtracts it from the header height to size the spinner.
     */
    private static final int MIN_HEIGHT = 30;

    private TextView title;

    private ImageView close;

    private Drawable closeDrawable;

    private CustomImageView icon;

    private Drawable backgroundDrawable;

    private ProgressBar progress;

    public FeaturedDialogTitle(Context context)
    {
        super(context);

        init();
        createTitle(context);
        setupViews();

    }

    private void init()
    {
        // A weight sum of 1 matches the title's weight 1, so the title absorbs all spare width in
        // the row.
        setWeightSum(1);
        this.backgroundDrawable = new ImageService().getDrawableImage(getContext(), "header_bg_high.png");
    }

    private void setupViews()
    {
        // setupViews runs after createTitle, so the title already exists when the background and
        // centring are applied.
        this.setBackgroundDrawable(backgroundDrawable);
        this.setGravity(Gravity.CENTER);

    }

    private void createProgress(Context context)
    {

        // Once the header has been laid out, the spinner is square and 30 px shorter than the
        // header: an 80 px header gives a 50×50 spinner. Before the first layout getHeight() is 0,
        // so the spinner wraps its content.
        int size = getHeight() > 0 ? getHeight() - MIN_HEIGHT : LayoutParams.WRAP_CONTENT;
        this.progress = new ProgressBar(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(10, 10, 10, 10);
        this.progress.setLayoutParams(params);
        this.progress.setMinimumHeight(MIN_HEIGHT);
        this.progress.setMinimumWidth(MIN_HEIGHT);
        this.addView(this.progress, 0);
    }

    private void createIcon(Context context)
    {
        this.icon = new CustomImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        this.icon.setLayoutParams(params);
        this.icon.setMinimumHeight(MIN_HEIGHT);
        this.icon.setMinimumWidth(MIN_HEIGHT);
        // The icon goes at index 1 when a spinner exists, else at 0; either way it lands before
        // the title.
        int position = this.progress != null ? 1 : 0;

        this.addView(this.icon, position);
    }

    private void createTitle(Context context)
    {
        this.title = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(10, 10, 10, 10);
        this.title.setLayoutParams(params);
        this.title.setMinHeight(MIN_HEIGHT);
        // A single line at bold 20 sp.
        this.title.setMaxLines(1);

        this.title.setTypeface(Typeface.DEFAULT_BOLD);
        this.title.setTextSize(20);

        this.addView(this.title);
    }

    private void createClose(Context context)
    {
        this.close = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        this.close.setMinimumHeight(MIN_HEIGHT);
        this.close.setMinimumWidth(MIN_HEIGHT);

        this.close.setLayoutParams(params);
        this.close.setClickable(true);

        // The close image is loaded once and cached. After removeClose, a recreated close view
        // reuses it; only release clears the cache.
        if (this.closeDrawable == null)
        {
            this.closeDrawable = new ImageService().getDrawableImage(getContext(), "close_button.png");
        }

        this.close.setBackgroundDrawable(this.closeDrawable);

        this.addView(this.close);
    }

    public void showProgress()
    {
        this.createProgress(getContext());
    }

    public void hideProgress()
    {
        if (this.progress != null)
        {
            this.progress.setVisibility(View.GONE);
        }
    }

    public void removeProgress()
    {
        if (this.progress != null)
        {
            this.removeView(this.progress);
            this.progress = null;
        }
    }

    /**
     * CustomImageView loads the image from the given URL.
     */
    public void setIcon(final String url)
    {
        this.createIcon(getContext());
        this.icon.setImageFromInternet(url);
    }

    public void setIcon(Drawable iconDrawable)
    {
        this.createIcon(getContext());
        this.icon.setImageDrawable(iconDrawable);
    }

    public void showIcon()
    {
        if (this.icon != null)
        {
            this.icon.setVisibility(View.VISIBLE);
        }
    }

    public void hideIcon()
    {
        if (this.icon != null)
        {
            this.icon.setVisibility(View.GONE);
        }
    }

    public void removeIcon()
    {
        if (this.icon != null)
        {
            this.icon.setImageDrawable(null);
            this.removeView(this.icon);
            this.icon = null;
        }
    }

    /**
     * The listener is attached only when the close view is created. If the view already exists,
     * the call only makes it visible and the first listener stays in place.
     */
    public void showClose(OnClickListener listener)
    {
        if (this.close == null)
        {
            this.createClose(getContext());
            this.close.setOnClickListener(listener);
        }
        else
        {
            this.close.setVisibility(View.VISIBLE);
        }
    }

    public void setOnCloseClickListener(OnClickListener listener)
    {
        this.showClose(listener);
    }

    public void removeClose()
    {
        if (this.close != null)
        {
            this.close.setBackgroundDrawable(null);
            this.close.setOnClickListener(null);
            this.removeView(close);
            this.close = null;
        }
    }

    public void hideClose()
    {
        if (this.close != null)
        {
            this.close.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title)
    {
        this.title.setText(title);
    }

    /**
     * LayoutParams takes the value as pixels, with no density conversion here. The new params
     * carry no margins, so the icon loses its earlier 10 px margins.
     */
    public void setIconSize(int sizeInDp)
    {
        if (this.icon != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInDp, sizeInDp);
            this.icon.setLayoutParams(params);
        }
    }

    public boolean hasIcon()
    {
        return this.icon != null;
    }

    public boolean hasCloseButton()
    {
        return this.close != null;
    }

    public boolean hasProgress()
    {
        return this.progress != null;
    }

    public void release()
    {
        // Each remove is a no-op for a view that was never created. The cached drawables are then
        // dropped, and removeAllViews also detaches the title.
        this.removeIcon();
        this.removeClose();
        this.removeProgress();
        this.setBackgroundDrawable(null);

        this.backgroundDrawable = null;
        this.closeDrawable = null;

        this.removeAllViews();
    }

}
