/*
 * Builds the bar across the top of the offer wall: a close icon on the left, the application name
 * in the middle, and Rewards and History buttons on the right that act as two tabs. The
 * constructor loads the theme drawables, colors and scaled sizes in init before the child views
 * are created, laid out and styled, because those later steps read them. Callers attach click
 * listeners, switch the highlighted tab with setRewardsSelected or setHistorySelected, and hide or
 * show both buttons together. release nulls the close and tab buttons, so later setter calls on
 * them do nothing, while title is kept and setTitle still works.
 */
package com.w3i.offerwall.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.w3i.common.Log;
import com.w3i.offerwall.custom.views.ScrollingTextView;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

/**
 * Represents UI element, which allows user to manage offerwall
 */
public class OfferwallTopBar extends RelativeLayout {
	
	/**
	 * The layout rules in setViewsLayouts refer to these ids, so createViews assigns them to the
	 * children before any rule is added.
	 */
	public static int ID_CLOSE = 101;
	public static int ID_TITLE = 102;
	public static int ID_REWARDS = 103;
	public static int ID_HISTORY = 104;

	private ScrollingTextView title = null;
	private ImageView closeButton = null;
	private Button rewards = null;
	private Button history = null;

	private Drawable buttonNormalBackground = null;
	private Drawable buttonPushedBackground = null;
	private Drawable buttonCloseBackground = null;
	/**
	 * Base values per screen class; init replaces each size field with the density-scaled value.
	 */
	private ScreenDependendSize closeSize = new ScreenDependendSize(30, 30, 30, 30);
	private ScreenDependendSize buttonWidth = new ScreenDependendSize(80, 80, 80, 80);
	private ScreenDependendSize titleHorizontalMargins = new ScreenDependendSize(3, 5, 10, 10);
	/**
	 * Both stay 0 until init reads the theme colors 1008 and 1007.
	 */
	private int inactiveColor = 0;
	private int activeColor = 0;

	public OfferwallTopBar(Context context, DeviceScreenSize screenSize) {
		super(context);
		init(context, screenSize);
		createViews(context);
		setViewsLayouts();
		setViewsProperties(context);
	}
	
	/**
	 * Initialize needed for instantiation variables
	 */
	private void init(Context context, DeviceScreenSize screenSize){
		// The normal background is one Drawable object, later set on both tab buttons.
		buttonNormalBackground = new ImageService().getDrawableImage(context, ThemeManager.getInstance().getButtonNormal());
		buttonPushedBackground = new ImageService().getDrawableImage(context, ThemeManager.getInstance().getButtonPressed());
		buttonCloseBackground = new ImageService().getDrawableImage(context, ThemeManager.getInstance().getCloseButton());
		inactiveColor = ThemeManager.getInstance().getColor(1008);
		activeColor = ThemeManager.getInstance().getColor(1007);
		ScreenDependendSize.setScreensizes(screenSize, closeSize, buttonWidth, titleHorizontalMargins);
	}

	/**
	 * Creates all needed sub views
	 */
	private void createViews(Context context) {
		title = new ScrollingTextView(context);
		closeButton = new ImageView(context);
		rewards = new Button(context);
		history = new Button(context);
		
		title.setId(ID_TITLE);
		closeButton.setId(ID_CLOSE);
		rewards.setId(ID_REWARDS);
		history.setId(ID_HISTORY);

		addView(closeButton);
		addView(title);
		addView(rewards);
		addView(history);
	}
	
	private void setViewsLayouts(){
		// The close icon is a closeSize square at the left edge with a 3 pixel left margin.
		LayoutParams layoutParams = new LayoutParams(closeSize.size, closeSize.size);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(3, 0, 0, 0);
		closeButton.setLayoutParams(layoutParams);
		
		// The title stretches from the right of the close icon up to the left of the Rewards
		// button, and the margins keep a scaled gap on both sides.
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_CLOSE);
		layoutParams.addRule(RelativeLayout.LEFT_OF, ID_REWARDS);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(titleHorizontalMargins.size, 0, titleHorizontalMargins.size, 0);
		title.setLayoutParams(layoutParams);
		
		// The right side is laid out from the edge inward: History is pinned to the parent's right
		// and Rewards sits left of History.
		layoutParams = new LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(3, 3, 0, 3);
		history.setLayoutParams(layoutParams);
		
		layoutParams = new LayoutParams(buttonWidth.size, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, ID_HISTORY);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(3, 3, 0, 3);
		rewards.setLayoutParams(layoutParams);
	}
	
	/**
	 * Sets needed properties for sub views
	 */
	private void setViewsProperties(Context context){
		// The close icon is set as the image content rather than a background, which is why
		// release clears it with setImageBitmap(null).
		closeButton.setImageDrawable(buttonCloseBackground);
		closeButton.setPadding(3, 0, 3, 0);	
		
		rewards.setBackgroundDrawable(buttonNormalBackground);
		rewards.setPadding(2, 2, 4, 2);
		rewards.setText("Rewards");
		rewards.setTypeface(Typeface.DEFAULT);
		rewards.setTextSize(13);
		rewards.setTextColor(inactiveColor);

		history.setBackgroundDrawable(buttonNormalBackground);
		history.setPadding(2, 2, 4, 2);
		history.setText("History");
		history.setTypeface(Typeface.DEFAULT);
		history.setTextSize(13);
		history.setTextColor(inactiveColor);
		title.setText( PublisherSharedDataManager.getApplicationName());
		title.setTextColor( ThemeManager.getInstance().getColor(1001));
		
		//Setting background
		setBackgroundDrawable(new ImageService().getDrawableImage(context, ThemeManager.getInstance().getTopBarLandscapeHighResolution()));
	}
	
	/**
	 * Releases all resources which are been used by this class.
	 */
	public void release(){
		// Any exception while releasing is logged and swallowed, so a failure part way through
		// leaves the remaining fields as they were.
		try{
			if (closeButton != null){
				closeButton.setImageBitmap(null);
				closeButton = null;
			}
			if (rewards != null){
				rewards.setBackgroundDrawable(null);
				rewards = null;
			}
			if (history != null){
				history.setBackgroundDrawable(null);
				history = null;
			}
			setBackgroundDrawable(null);
			buttonNormalBackground = null;		
			buttonPushedBackground = null;		
			buttonCloseBackground = null;	
			removeAllViews();
		}catch(Exception e){
			Log.d("OfferwallTopBar: Unexpected exception caught while releasing.");
			e.printStackTrace();
		}
	}

	/**
	 * Sets title
	 */
	public void setTitle(String text){
		if (title != null){
			title.setText(text);
		}
	}
	
	/**
	 * Makes history and reward buttons invisible
	 */
	public void hideButton(){
		// GONE also removes the buttons from layout, not only from sight; viewButton reverses
		// this.
		if (rewards != null){
			rewards.setVisibility(View.GONE);
		}
		if (history != null){
			history.setVisibility(View.GONE);
		}
	}

	public void viewButton(){
		if (rewards != null){
			rewards.setVisibility(View.VISIBLE);
		}
		if (history != null){
			history.setVisibility(View.VISIBLE);
		}		
	}

	
	/**
	 * Sets listener for history button 
	 */
	public void setHistoryListener(View.OnClickListener onHistoryClicked){
		if (history != null){
			history.setOnClickListener(onHistoryClicked);
		}
	}
	
	/**
	 * Sets listener for rewards button 
	 */
	public void setRewardsListener(View.OnClickListener onRewardsClicked){
		if (rewards != null){
			rewards.setOnClickListener(onRewardsClicked);
		}
	}
	
	/**
	 * Sets listener for close button 
	 */
	public void setCloseListener(View.OnClickListener onCloseClicked){
		if (closeButton != null){
			closeButton.setOnClickListener(onCloseClicked);
		}
	}

	/**
	 * Highlights rewards
	 */
	public void setRewardsSelected(){
		// The selected tab gets the pressed background and active color and stops being clickable,
		// so tapping it again does nothing; the other tab is restored to normal and made
		// clickable.
		if (rewards != null){
			rewards.setBackgroundDrawable(buttonPushedBackground);
			rewards.setTextColor(activeColor);
			rewards.setClickable(false);
		}
		if (history != null){
			history.setBackgroundDrawable(buttonNormalBackground);
			history.setTextColor(inactiveColor);
			history.setClickable(true);
		}		
	}
	
	/**
	 * Highlights history
	 */
	public void setHistorySelected(){
		// The mirror image of setRewardsSelected, with History as the selected tab.
		if (rewards != null){
			rewards.setBackgroundDrawable(buttonNormalBackground);
			rewards.setTextColor(inactiveColor);
			rewards.setClickable(true);
		}
		if (history != null){
			history.setBackgroundDrawable(buttonPushedBackground);
			history.setTextColor(activeColor);
			history.setClickable(false);
		}		
	}

}
