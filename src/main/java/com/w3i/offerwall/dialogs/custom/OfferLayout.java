/*
 * Shows one offer as a clickable row with a bold title over a description, plus an optional
 * 100-pixel icon on the left that is added only once an icon is supplied. The constructor creates
 * the two text views, styles them and lays out the text-only form. setOffer fills the views from
 * either offer type and keeps that offer for its getter. Adding an icon rebuilds the text layout
 * so the text sits to the right of it. release clears the icon image and removes every child view.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.custom.views.CustomImageView;

public class OfferLayout extends RelativeLayout {

	public static final int ID_OFFER = 1000;
	public static final int ID_TITLE = 1001;
	public static final int ID_DESCRIPTION = 1002;
	public static final int ID_ICON = 1003;
	public static final int OFFER_MIN_HEIGHT = 150;
	public static final int ICON_SIZE = 100;
	private CustomImageView icon = null;
	private TextView title = null;
	private TextView description = null;
	
	private OfferBasic offerBasic;
	private CTAOffer offerCTA;
	
	public OfferLayout(Context context) {
		super(context);
	
		init();
		createViews(context);
		setViewAttributes();
		setViewLayouts();
	}

	/*
	 * Items to do in the initializing phase (object creation). All tasks
	 * here need to be ones that need to be loaded only once and do not change
	 */
	private void init() {

	}

	/*
	 * Instantiate and add to the layout the basic items for an offer.
	 * icon is null until an icon is actually set
	 */
	private void createViews(Context ctx) {
		title = new TextView(ctx);
		description = new TextView(ctx);
		addView(title);
		addView(description);
	}

	/*
	 * Set the layout attributes for the items added in createViews()
	 */
	private void setViewAttributes() {
		this.setId(ID_OFFER);
		title.setId(ID_TITLE);
		description.setId(ID_DESCRIPTION);
		this.setClickable(true);
		
		// The title starts hidden and becomes visible only when setOfferName gives it text.
		title.setVisibility(View.GONE);
		title.setTextSize(18.0f);
		title.setTextColor(Color.WHITE);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// Black shadow with radius 1, offset 2 pixels upward, under white text.
		title.setShadowLayer(1, 0, -2, Color.BLACK);

		description.setTextSize(16.0f);
		description.setTextColor(Color.WHITE);
		description.setShadowLayer(1, 0, -2, Color.BLACK);
		this.setMinimumHeight(OFFER_MIN_HEIGHT);
	}

	/*
	 * Define the basic layout assuming only the description is defined
	 */
	private void setViewLayouts() {
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpTitle.setMargins(10, 5, 5, 5);
		title.setLayoutParams(lpTitle);

		RelativeLayout.LayoutParams lpDescr = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpDescr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpDescr.addRule(RelativeLayout.BELOW, ID_TITLE);
		lpDescr.setMargins(10, 5, 5, 5);
		description.setLayoutParams(lpDescr);
	}
	
	/*
	 * If there is an image to display, we need to create it and reconfigure
	 * the layout for all of the items
	 */
	private void createIcon() {
		// Runs at most once per row, because both setOfferIcon overloads create the icon only
		// while it is still null.
		icon = new CustomImageView(getContext());

		RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
		lpIcon.addRule(RelativeLayout.ALIGN_LEFT);
		icon.setPadding(5, 10, 0, 5);
		icon.setLayoutParams(lpIcon);
		icon.setId(ID_ICON);
		this.addView(icon);
		icon.setAdjustViewBounds(true);
		
		// These params replace the text-only ones, dropping the parent-left and parent-top rules
		// and the margins, so the title lines up with the icon's top and padding now supplies the
		// spacing.
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.addRule( RelativeLayout.RIGHT_OF, ID_ICON);
		lpTitle.addRule( RelativeLayout.ALIGN_TOP, ID_ICON);

		title.setPadding(10, 5, 5, 5);
		title.setLayoutParams(lpTitle);

		RelativeLayout.LayoutParams lpDescr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpDescr.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
		lpDescr.addRule(RelativeLayout.BELOW, ID_TITLE);

		description.setPadding(10, 5, 5, 5);
		description.setLayoutParams(lpDescr);
	}
	
	/**
	 * A null drawable is ignored, so any icon already shown stays in place.
	 */
	public void setOfferIcon(Drawable dImage) {
		if (dImage != null) {
			if (icon == null) {
				createIcon();
			}
			icon.setImageDrawable(dImage);
		}
	}
	
	/**
	 * Same as the Drawable overload, but passes the address to
	 * CustomImageView.setImageFromInternet.
	 */
	public void setOfferIcon(String uriImage) {
		if (uriImage != null) {
			if (icon == null) {
				createIcon();
			}
			icon.setImageFromInternet(uriImage);
		}
	}

	public void setOfferName(String strName) {
		if (title != null) {
			title.setText(strName);
			title.setVisibility(View.VISIBLE);
		}
	}

	public void setOfferDescription(String strDesc) {
		if (description != null) {
			description.setText(strDesc);
			description.setVisibility(View.VISIBLE);
		}
	}

	public CTAOffer getCTAOffer() {
		return offerCTA;
	}

	public OfferBasic getBasicOffer() {
		return offerBasic;
	}

	/**
	 * The icon URL takes priority, and the small icon drawable is used only when the URL is null.
	 * A null offer is ignored and the stored offer is left unchanged.
	 */
	public void setOffer(CTAOffer o) {
		if (o != null) {
			offerCTA = o;

			setOfferDescription(o.getShortMessage());
			setOfferName(o.getDisplayName());
			if (null != o.getSmallIconUrl()) {
				setOfferIcon(o.getSmallIconUrl());
			} else {
				setOfferIcon(o.getSmallIconDrawable());
			}
		}
	}

	/**
	 * There is no drawable fallback here, so an offer without an icon URL shows only text or keeps
	 * an icon set earlier. Each overload fills its own field, so a row given both offer types
	 * returns both from the getters.
	 */
	public void setOffer(OfferBasic o) {
		if (o != null) {
			offerBasic = o;

			setOfferDescription(o.getShortConversionActionMessage());
			setOfferName(o.getDisplayName());
			if (null != o.getSmallIconUrl()) {
				setOfferIcon(o.getSmallIconUrl());
			}
		}
	}

	/*
	 * Clear up all references 
	 */
	public void release() {
		// The icon drawable is cleared before the views are removed. The fields still point at the
		// removed views, so later setters update views that are no longer children.
		if (icon != null) {
			icon.setImageDrawable(null);
		}
		this.removeAllViews();
	}
}
