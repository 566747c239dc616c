package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.common.Log;
import com.w3i.offerwall.custom.views.FadingViewSwitcher;
import com.w3i.offerwall.manager.ImageService;

public class CTADialogTitle extends LinearLayout {
	private Title title;
	private Button close;
	
	public static final int ID_TITLE = 1002;
	public static final int ID_DESCRIPTION = 1003;
	public static final int ID_CLOSE = 1004;
	
	/**
	 * Sizes are raw pixels: the close button is 40 x 40 px whatever the screen density.
	 */
	public static final int CLOSE_BUTTON_SIZE = 40;
	
	/**
	 * The text sizes are passed to TextView.setTextSize, which reads them as sp. These fields are
	 * static and not final, so a change affects every view built afterwards.
	 */
	private static int EARNED_TEXT_SIZE = 16;
	private static int EARNED_TEXT_COLOR = Color.argb(255, 208, 213, 221);
	
	private static int QUANTITY_TEXT_SIZE = 32;
	private static int QUANTITY_TEXT_COLOR = Color.WHITE;
	
	private static int CURRENCY_TEXT_SIZE = 18;
	private static int CURRENCY_TEXT_COLOR = Color.WHITE;
	
	private static int THANKS_TEXT_SIZE = 25;
	private static int THANKS_TEXT_COLOR = Color.WHITE;
	
	
	public CTADialogTitle(Context context) {
		super(context);
		init();
		createViews(context);
		setViewAttributes();
		setViewLayoutParams();
	}

	/**
	 * Initialize class variables
	 */
	private void init(){
	}
	
	/**
	 * Create the underlying views in the layout.
	 * @param context
	 */
	private void createViews(Context context){
		title = new Title(context);
		close = new Button(context);
		
		
		addView(title);
		addView(close);
	}
	
	/**
	 * Set attributes for the underlying views in the layout
	 */
	private void setViewAttributes(){
		// With a weight sum of 1, the title's weight of 1 gives it all the width left after the
		// fixed-size close button.
		setWeightSum(1);
		close.setBackgroundDrawable(new ImageService().getDrawableImage(getContext(), "cta_close_x2.png"));
		close.setId(ID_CLOSE);
	}
		
	/**
	 * Set linear layout params for the views contained within this layout
	 */
	private void setViewLayoutParams(){
		LayoutParams lparams = new LinearLayout.LayoutParams(CLOSE_BUTTON_SIZE,CLOSE_BUTTON_SIZE);
		lparams.setMargins(0, 5, 5, 0);
		// The close button sits in the top-right corner, 5 px in from the top and right edges.
		lparams.gravity = Gravity.RIGHT | Gravity.TOP;
		close.setLayoutParams(lparams);
		
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lparams.setMargins(10, 5, 0, 5);
		lparams.gravity = Gravity.CENTER_VERTICAL;
		title.setLayoutParams(lparams);
	}
	
	
	/**
	 * Sets click listener for the close button
	 * @param listener
	 */
	public void setOnCloseListener(OnClickListener listener){
		try{
			if(close != null){
				close.setOnClickListener(listener);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setOnCloseListener()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set main title text. This sets the text of the primary title view in the FadingViewSwitcher.
	 * @param textValue
	 */
	public void setPrimaryText(String textValue){
		try{
			if(title != null){
				title.setPrimaryText(textValue);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setPrimaryText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Set attributes for the secondary title view in the underlying FadingViewSwitcher
	 * @param quantity
	 * @param currency
	 */
	public void setSecondaryText(String quantity, String currency){
		try{
			if(title != null){
				title.setSecondaryText(quantity, currency);
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in setSecondaryText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Goes to the next title view in the FadingViewSwitcher
	 */
	public void switchText(){
		try{
			if(title != null){
				title.showNext();
			}
		}catch(Exception e){
			Log.e("CTADialogTitle: Unexpected exception caught in switchText()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Clear all resources used by this layout and it's constituent views
	 */
	public void release(){
		try{
			if(title != null){
				title.release();
				// After release, the text setters and switchText do nothing because title is null.
				// The close button stays in the layout without its background or listener.
				title = null;
			}
			if(close != null){
				close.setBackgroundDrawable(null);
				close.setOnClickListener(null);
			}
			
			setBackgroundDrawable(null);
		}catch(Exception e){
			Log.d("CTADialogTitle: Caught unexpected exception in release().");
			e.printStackTrace();
		}
	}
	
	/**
	 * A custom FadingViewSwitcher that contains two different custom layouts within it. The
	 * primary title is the ThanksTitle layout. The second title is the RewardTitle layout.
	 * The initial view shown within this Title layout is the ThanksTitle. The RewardTitle
	 * will be displayed after showNext() has been called.
	 */
	private class Title extends FadingViewSwitcher{
		/**
		 * The primary title is added first, so it is the view shown initially. The secondary title
		 * appears after showNext.
		 */
		ThanksTitle primaryTitle;
		RewardTitle secondaryTitle;
		
		public Title(Context context) {
			super(context);
			init();
		}

		public Title(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		/**
		 * Initialize class variables and set up the layout's child views.
		 */
		private void init(){
			primaryTitle = new ThanksTitle(getContext());
			secondaryTitle = new RewardTitle(getContext());
			addView(primaryTitle);
			addView(secondaryTitle);
		
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Both titles are aligned to the bottom, so the switch fades between texts that share
			// the same bottom edge.
			lparams.gravity = Gravity.BOTTOM;
			primaryTitle.setLayoutParams(lparams);
			
			lparams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.BOTTOM;
			secondaryTitle.setLayoutParams(lparams);
		}
		
		/**
		 * Set the text for the primary title. Calling this will replace any currently set primary title text.
		 * @param title
		 */
		public void setPrimaryText(String title){
			if(primaryTitle != null){
				// setText is private to ThanksTitle. It can still be called here because both
				// classes are nested in CTADialogTitle.
				primaryTitle.setText(title);
			}
		}
		
		/**
		 * Set the text for the secondary title layout. Calling this will replace any currently
		 * set secondary title text.
		 * @param quantity
		 * @param currency
		 */
		public void setSecondaryText(String quantity, String currency){
			if(secondaryTitle != null){
				secondaryTitle.setText(quantity,currency);
			}
		}
		
		/**
		 * Clear the layout for garbage collection
		 */
		public void release(){
			// Nulls both children so that setters called after release become no-ops. The child
			// views stay in the switcher but are emptied.
			if(primaryTitle != null){
				primaryTitle.release();
				primaryTitle = null;
			}
			if(secondaryTitle != null){
				secondaryTitle.release();
				secondaryTitle = null;
			}
		}
	}
	
	/**
	 * This layout contains views for the primary title Title. It is the main
	 * "Thanks for Watching" layout.
	 */
	private class ThanksTitle extends LinearLayout{
		
		private TextView titleText;
		
		public ThanksTitle(Context context) {
			super(context);
			init();
		}

		public ThanksTitle(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		/**
		 * Initialize the view and class variables.
		 */
		private void init(){
			titleText = new TextView(getContext());
			
			addView(titleText);
			
			LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			lparams.gravity = Gravity.BOTTOM;
			titleText.setLayoutParams(lparams);
			
			setupViews();
		}
		
		/**
		 * Set attributes for child views
		 */
		private void setupViews(){
			titleText.setTextSize(THANKS_TEXT_SIZE);
			titleText.setTextColor(THANKS_TEXT_COLOR);
		}
		
		/**
		 * Set the main title text.
		 * @param titleStr
		 */
		private void setText(String titleStr){
			titleText.setText(titleStr);
		}
		
		/**
		 * Clear the layout for garbage collection
		 */
		public void release(){
			// Removes the TextView. Setting text after release still changes the detached view but
			// shows nothing.
			removeAllViews();
		}
	}
	
	/**
	 * This view contains the secondary title text. This text displays "You've earned _
	 * currency!"
	 */
	private class RewardTitle extends LinearLayout{
		
		private TextView earnedText;
		private TextView quantity;
		private TextView currency;
		
		public RewardTitle(Context context) {
			super(context);
			init();
		}

		public RewardTitle(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}
		
		/**
		 * Initialize class variables and set up the layout's child views.
		 */
		private void init(){
			earnedText = new TextView(getContext());
			quantity = new TextView(getContext());
			currency = new TextView(getContext());
			addView(earnedText);
			addView(quantity);
			addView(currency);
			// With a weight sum of 1, only the currency view has weight 1, so it takes the width
			// left after the two fixed-size texts.
			setWeightSum(1);
			
			LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.gravity = Gravity.BOTTOM;
			// Keeps 10 px between the earned text, the quantity and the currency.
			lparams.setMargins(0, 0, 10, 0);
			earnedText.setLayoutParams(lparams);
			
			lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.setMargins(0, 0, 10, 0);
			quantity.setLayoutParams(lparams);
			
			lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,1);
			currency.setLayoutParams(lparams);
			
			setupViews();
		}
		
		/**
		 * Set attributes for child views
		 */
		private void setupViews(){
			earnedText.setTextSize(EARNED_TEXT_SIZE);
			// The shadow has radius 1 and is drawn 2 px above the text, in black.
			earnedText.setShadowLayer(1, 0, -2, Color.BLACK);
			earnedText.setTextColor(EARNED_TEXT_COLOR);
			// The text always spans two lines.
			earnedText.setText("You've\nearned");
			earnedText.setGravity(Gravity.CENTER_VERTICAL);
			
			quantity.setTextSize(QUANTITY_TEXT_SIZE);
			quantity.setTextColor(QUANTITY_TEXT_COLOR);
			quantity.setShadowLayer(1, 0, -2, Color.BLACK);
			quantity.setTypeface(Typeface.DEFAULT_BOLD);
			quantity.setGravity(Gravity.CENTER_VERTICAL);
			
			currency.setTextSize(CURRENCY_TEXT_SIZE);
			currency.setTextColor(CURRENCY_TEXT_COLOR);
			currency.setShadowLayer(1, 0, -2, Color.BLACK);
			currency.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		/**
		 * Set main title text. There is included a quantity field and a currency field for formatting.
		 * @param quantity
		 * @param currency
		 */
		public void setText(String quantity, String currency){
			this.quantity.setText(quantity);
			// For example, "50" and "Coins" show as "50" and "Coins!". A null currency shows as
			// "null!" because of Java string concatenation.
			this.currency.setText(currency + "!");
		}
		
		/**
		 * Clear all views for garbage collection.
		 */
		public void release(){
			removeAllViews();
		}
	}
}
