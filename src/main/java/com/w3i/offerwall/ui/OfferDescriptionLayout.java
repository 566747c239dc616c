/*
 * Builds the offer detail screen as a vertical stack: a top bar, then a middle column, then a
 * bottom bar. The middle column holds the offer header (icon, title, short text), a separator
 * image, an HTML body shown in a WebView inside a ScrollView, and a proceed image button. The
 * constructor runs init, createViews, setupLayouts and setupViews in that order; init resolves the
 * drawables and sizes that the later steps read. setOffer fills the header and body from an
 * OfferBasic, and release tears the views down and nulls the child fields.
 */
package com.w3i.offerwall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.w3i.common.Log;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ImageService;

public class OfferDescriptionLayout extends LinearLayout {

	private OfferwallTopBar topBar = null;

	private OfferDescription description = null;
	private ImageView separator = null;
	private ScrollTextView fullDescription = null;
	private ImageView proceed = null;

	private OfferwallBottomBar bottomBar = null;

	private LinearLayout offerDescriptionLayout = null;

	private OfferBasic offer = null;

	private int backgroundColor = Color.WHITE;
	private int titleColor = Color.BLACK;
	private int shortDescriptionColor = Color.GRAY;

	private Drawable proceedBackground = null;
	private Drawable separatorBackground = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Each size object takes four values and is passed with the device screen to setScreensizes in
	 * init; afterwards only its size field is read, here in setupLayouts and in the header's own
	 * layout code.
	 */
	private ScreenDependendSize topBarHeight = new ScreenDependendSize(35,
			40, 40, 40);
	private ScreenDependendSize bottomBarHeight = new ScreenDependendSize(30,
			35, 35, 35);
	private ScreenDependendSize proceedHeight = new ScreenDependendSize(35,
			40, 40, 50);
	private ScreenDependendSize proceedWidth = new ScreenDependendSize(140,
			160, 200, 200);
	private ScreenDependendSize iconSize = new ScreenDependendSize(60, 80,
			100, 120);
	private ScreenDependendSize proceedPadding = new ScreenDependendSize(10,
			10, 10, 10);
	private ScreenDependendSize descriptionPadding = new ScreenDependendSize(
			10, 10, 10, 10);

	/**
	 * Fixed view ids; ID_DESCRIPTION_ICON and ID_DESCRIPTION_TITLE are the anchors for the
	 * header's RIGHT_OF and BELOW rules, so they must stay distinct from the other ids inside that
	 * header.
	 */
	private static final int ID_OFFER_DESCRIPTION = 3000;
	private static final int ID_DESCRIPTION_ICON = 3001;
	private static final int ID_DESCRIPTION_TITLE = 3002;
	private static final int ID_DESCRIPTION_SHORT = 3003;
	private static final int ID_FULL_MESSAGE = 3004;
	private static final int ID_SEPARATOR = 3005;
	private static final int ID_PROCEED = 3006;
	private static final int ID_TOPBAR = 3007;
	private static final int ID_BOTTOMBAR = 3008;
	private static final int ID_DESCRIPTION_LAYOUT = 3009;

	public OfferDescriptionLayout(Context context, DeviceScreenSize devScreen) {
		super(context);

		this.init(context, devScreen);
		this.createViews(context, devScreen);
		this.setupLayouts();
		this.setupViews();
	}

	public void init(Context context, DeviceScreenSize devScreen) {
		// Both drawables are resolved once and kept in fields so setupViews can apply them and
		// release can drop them.
		proceedBackground = new ImageService().getDrawableImage(context,
				"click_here_btn.png");
		separatorBackground = new ImageService().getDrawableImage(context,
				"line.png");

		// The header built in createViews reads iconSize and descriptionPadding inside its own
		// constructor, so these sizes are set up here before that header exists.
		ScreenDependendSize.setScreensizes(devScreen, bottomBarHeight,
				proceedHeight, proceedWidth, topBarHeight, iconSize,
				proceedPadding, descriptionPadding);
	}

	public void createViews(Context context, DeviceScreenSize devScreen) {

		// Middle column holding header, separator, body and proceed button; it sits between the
		// two bars.
		offerDescriptionLayout = new LinearLayout(context);
		offerDescriptionLayout.setId(ID_DESCRIPTION_LAYOUT);

		topBar = new OfferwallTopBar(context, devScreen);
		topBar.setId(ID_TOPBAR);

		description = new OfferDescription(context);
		description.setId(ID_OFFER_DESCRIPTION);

		separator = new ImageView(context);
		separator.setId(ID_SEPARATOR);

		fullDescription = new ScrollTextView(context);
		fullDescription.setId(ID_FULL_MESSAGE);

		proceed = new ImageView(context);
		proceed.setId(ID_PROCEED);

		bottomBar = new OfferwallBottomBar(context, devScreen);
		bottomBar.setId(ID_BOTTOMBAR);

		this.setOrientation(LinearLayout.VERTICAL);
		offerDescriptionLayout.setOrientation(LinearLayout.VERTICAL);

		// Insertion order is the on-screen order from top to bottom: header, separator, body,
		// proceed button.
		offerDescriptionLayout.addView(description);
		offerDescriptionLayout.addView(separator);
		offerDescriptionLayout.addView(fullDescription);
		offerDescriptionLayout.addView(proceed);

		this.addView(topBar);
		this.addView(offerDescriptionLayout);
		this.addView(bottomBar);

	}

	public void setupLayouts() {
		// With a weight sum of 100 each weight reads as a share of the spare height. Inner weights
		// add up to 0.1 + 0.1 + 99.7 + 0.1 = 100, so the scrolling body takes 99.7% of the spare
		// space; outer weights 0.1 + 99.8 + 0.1 = 100 give nearly all of it to the middle column.
		this.setWeightSum(100);
		offerDescriptionLayout.setWeightSum(100);

		LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.1);
		descriptionParams.setMargins(5, 5, 5, 5);
		description.setLayoutParams(descriptionParams);

		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.1);
		// Only a top margin, taken from proceedPadding, separates the line image from the header.
		separatorLayoutParams.setMargins(0, proceedPadding.size, 0, 0);
		separator.setLayoutParams(separatorLayoutParams);

		LinearLayout.LayoutParams fullDescriptionParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				(float) 99.7);
		fullDescriptionParams.setMargins(descriptionPadding.size, 0,
				descriptionPadding.size, 0);
		fullDescription.setLayoutParams(fullDescriptionParams);

		// The proceed button has a fixed pixel width and height from the size objects and is
		// centred by gravity rather than stretched.
		LinearLayout.LayoutParams proceedLayoutParams = new LinearLayout.LayoutParams(
				proceedWidth.size, proceedHeight.size, (float) 0.1);
		proceedLayoutParams.setMargins(0, proceedPadding.size, 0,
				proceedPadding.size);
		proceedLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		proceed.setLayoutParams(proceedLayoutParams);

		// Both bars get fixed heights from topBarHeight and bottomBarHeight, so the middle column
		// absorbs any change in screen height.
		LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, topBarHeight.size, (float) 0.1);
		topBar.setLayoutParams(topBarParams);

		LinearLayout.LayoutParams offerDescriptionLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				(float) 99.8);
		offerDescriptionLayout.setLayoutParams(offerDescriptionLayoutParams);

		LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, bottomBarHeight.size,
				(float) 0.1);
		bottomBar.setLayoutParams(bottomBarParams);
	}

	public void setupViews() {

		proceed.setBackgroundDrawable(proceedBackground);
		separator.setBackgroundDrawable(separatorBackground);

		topBar.hideButton();

		// Sets the WebView's default font size, since the body is rendered as HTML rather than in
		// a TextView.
		fullDescription.setTextSize(15);

		// The bottom bar's constructor has already set its own background drawable, so this flat
		// gray replaces it.
		bottomBar.setBackgroundColor(Color.GRAY);
		this.setBackgroundColor(backgroundColor);
	}

	/**
	 * Non-static inner class: it reads the outer iconSize, descriptionPadding, titleColor and
	 * shortDescriptionColor, which are all set before createViews constructs it.
	 */
	private class OfferDescription extends RelativeLayout {

		private CustomImageView icon = null;
		private TextView title = null;
		private TextView shortDescription = null;

		public OfferDescription(Context context) {
			super(context);

			this.init();
			this.createViews(context);
			this.setupLayouts();
			this.setupViews();
		}

		private void init() {
		}

		private void createViews(Context context) {
			icon = new CustomImageView(context);
			title = new TextView(context);
			shortDescription = new TextView(context);

			icon.setId(ID_DESCRIPTION_ICON);
			title.setId(ID_DESCRIPTION_TITLE);
			shortDescription.setId(ID_DESCRIPTION_SHORT);

			this.addView(icon);
			this.addView(title);
			this.addView(shortDescription);
		}

		/**
		 * Icon is pinned left and vertically centred; the title sits right of the icon at the top;
		 * the short text sits right of the icon and below the title, padded on the left, top and
		 * right.
		 */
		private void setupLayouts() {
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					iconSize.size, iconSize.size);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			icon.setLayoutParams(iconParams);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.setMargins(descriptionPadding.size, 0,
					descriptionPadding.size, 0);
			titleParams.addRule(RelativeLayout.RIGHT_OF, ID_DESCRIPTION_ICON);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			title.setLayoutParams(titleParams);

			RelativeLayout.LayoutParams shortDescriptionParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			shortDescriptionParams.setMargins(descriptionPadding.size,
					descriptionPadding.size, descriptionPadding.size, 0);
			shortDescriptionParams.addRule(RelativeLayout.RIGHT_OF,
					ID_DESCRIPTION_ICON);
			shortDescriptionParams.addRule(RelativeLayout.BELOW,
					ID_DESCRIPTION_TITLE);

			shortDescription.setLayoutParams(shortDescriptionParams);
		}

		private void setupViews() {
			title.setTextColor(titleColor);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setTextSize(18);

			shortDescription.setTextColor(shortDescriptionColor);
			shortDescription.setTextSize(15);
		}

		/**
		 * Detaches the icon and both text views; any exception is logged instead of thrown.
		 */
		public void release() {
			try {
				this.removeAllViews();
			} catch (Exception e) {
				Log.d("OfferDescriptionLayout: Unexpected exception caught in OfferDescription.release().");
				e.printStackTrace();
			}
		}

		public void setIcon(String url) {
			icon.setImageFromInternet(url);
		}

		public void setTitle(String text) {
			title.setText(text);
		}

		public void setShortDescription(String text) {
			shortDescription.setText(text);
		}
	}

	/**
	 * A null offer is ignored and the previous content stays. If an exception occurs, for example
	 * after release has nulled description or fullDescription, it is only logged, and fields set
	 * before it keep their new values.
	 */
	public void setOffer(OfferBasic offer) {
		if (offer != null) {
			try {
				this.offer = offer;

				description.setTitle(this.offer.getDisplayName());
				description.setShortDescription(this.offer
						.getShortConversionActionMessage());
				description.setIcon(this.offer.getSmallIconUrl());
				fullDescription.setText(this.offer
						.getFullConversionActionMessage());

			} catch (Exception e) {
				Log.d("OfferDescriptionLayout: Unexpected exception caught in setOffer().");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null-checked because release nulls topBar; after release this call does nothing.
	 */
	public void setOnCloseListener(OnClickListener listener) {
		if (topBar != null) {
			topBar.setCloseListener(listener);
		}
	}

	/**
	 * Undoes construction: clears the header, drops the button and separator backgrounds, releases
	 * the top bar, destroys the body's WebView, empties the middle column, dismisses any open
	 * progress dialog and detaches all children. Nulled fields make a second call skip those
	 * steps; an exception stops the remaining steps and is only logged.
	 */
	public void release() {
		try {
			if (description != null) {
				description.release();
				description = null;
			}

			if (proceed != null) {
				proceed.setBackgroundDrawable(null);
				proceed = null;
			}

			if (separator != null) {
				separator.setBackgroundDrawable(null);
				separator = null;
			}

			if (topBar != null) {
				topBar.release();
				topBar = null;
			}

			if (fullDescription != null) {
				fullDescription.release();
				fullDescription.removeAllViews();
				fullDescription = null;
			}

			if (offerDescriptionLayout != null) {
				offerDescriptionLayout.removeAllViews();
				offerDescriptionLayout = null;
			}

			this.dismissProgressDialog();

			separatorBackground = null;
			proceedBackground = null;

			this.removeAllViews();

		} catch (Exception e) {
			Log.d("OfferDescriptionLayout: Unexpected exception caught in release().");
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing once release has nulled the header.
	 */
	public void setIcon(String url) {
		if (description != null) {
			description.setIcon(url);
		}
	}

	/**
	 * Does nothing once release has nulled the button.
	 */
	public void setOnProceedClicked(OnClickListener listener) {
		if (proceed != null) {
			proceed.setOnClickListener(listener);
		}
	}

	/**
	 * A ScrollView holding a single WebView child, with JavaScript turned off in its settings.
	 */
	private class ScrollTextView extends ScrollView {
		private WebView webView = null;

		public ScrollTextView(Context context) {
			super(context);

			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(false);
			this.addView(webView);
		}

		public void setText(String text) {
			// For the text "Tap to install" the loaded string is <font color='gray'><html>Tap to
			// install</html></font>; a null text becomes the word null.
			String html = "<html>" + text + "</html>";
			String mimeType = "text/html";
			String encoding = "utf-8";
			String htmlString = "<font color='gray'>" + html + "</font>";

			// No base URL and no history URL are given; the string is loaded as text/html in
			// UTF-8.
			webView.loadDataWithBaseURL(null, htmlString, mimeType, encoding,
					null);
		}

		public void setTextSize(int size) {
			webView.getSettings().setDefaultFontSize(size);
		}

		/**
		 * A destroyed WebView must not be used again, so setText or setTextSize after this call is
		 * not valid.
		 */
		public void release() {
			webView.destroy();
		}
	}

	/**
	 * A new dialog is created only when none is held, so repeated calls keep a single dialog.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {

			progressDialog = DialogManager.getInstance().showProgressDialog(
					this.getContext());
		}
	}

	/**
	 * Clearing the field lets the next showProgressDialog create a fresh dialog.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
