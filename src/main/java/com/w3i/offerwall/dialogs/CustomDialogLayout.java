/*
 * Builds the dialog's view tree in code: a vertical column made of a header bar (title text plus a
 * close image), a body container that callers fill, and a row of three buttons. The three inner
 * bar classes are non-static and read the outer context field while they build themselves, so that
 * field is set before any of them is created. Each view gets a fixed id from the constants below,
 * which CustomDialog uses with findViewById, and the getters return the title, close image and
 * buttons that the bars store in the outer fields.
 */
package com.w3i.offerwall.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.offerwall.manager.ImageService;

/**
 * Internal layout definition for custom dialog
 * 
 * 
 */
public class CustomDialogLayout extends LinearLayout
{
	/**
	 * Fixed view ids; the three button ids are looked up by CustomDialog.showHideButton, so
	 * changing them changes which view it shows or hides.
	 */
	public static final int ID_DIALOG = 100;
	public static final int ID_STATUS_BAR = 1000;
	public static final int ID_TITLE = 1001;
	public static final int ID_CLOSE = 1002;
	public static final int ID_BODY = 2000;
	public static final int ID_BUTTONS = 3000;
	public static final int ID_BTN_POSITIVE = 3001;
	public static final int ID_BTN_NEUTRAL = 3002;
	public static final int ID_BTN_NEGATIVE = 3003;

	private Context context = null;

	private StatusBar statusBar;
	private Body body;
	private ButtonsBar buttons;

	private Button positiveButton = null;
	private Button negativeButton = null;
	private Button neutralButton = null;

	private ImageView close = null;
	private TextView title = null;

	public CustomDialogLayout(Context c)
	{
		super(c);

		// Must run before the bars below are built, since their constructors pass this field to
		// super and to every child view they create.
		this.context = c;

		statusBar = new StatusBar();
		body = new Body();
		buttons = new ButtonsBar();

		setupLayout();
	}

	private void setupLayout()
	{
		setOrientation(LinearLayout.VERTICAL);
		setId(ID_DIALOG);

		// Adding order sets the vertical position: header on top, body in the middle, buttons at
		// the bottom.
		addView(statusBar);
		addView(body);
		addView(buttons);

		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Only clears the context reference; the views already built are left in place.
	 */
	public void destroy()
	{
		context = null;
	}

	/**
	 * Each call adds one more child to the body container; nothing here removes earlier ones.
	 */
	public void setBody(View body)
	{
		this.body.addView(body);
	}

	public Button getPositiveButton()
	{
		return positiveButton;
	}

	public Button getNegativeButton()
	{
		return negativeButton;
	}

	public Button getNeutralButton()
	{
		return neutralButton;
	}

	public ImageView getClose()
	{
		return close;
	}

	public TextView getTitle()
	{
		return title;
	}

	public class StatusBar extends LinearLayout
	{
		private StatusBar()
		{
			super(context);

			setLayoutParams();

			// The title is added before the close image, so it sits to the image's left.
			createTitle();
			createClose();
		}

		private void setLayoutParams()
		{
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
			this.setLayoutParams(params);
			
			
			this.setBackgroundDrawable(new ImageService().getDrawableImage(context, "header_bg.png"));
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			// With weightSum 10, the title's weight 9 and the close image's weight 1 split the
			// bar's width 9 to 1.
			this.setWeightSum(10.0f);

			this.setId(ID_STATUS_BAR);

			this.setPadding(15, 15, 15, 15);
		}

		private void createClose()
		{
			close = new ImageView(context);

			// 32 by 32 is in raw pixels, as plain LayoutParams take sizes without scaling.
			LayoutParams params = new LayoutParams(32, 32, 1.0f);

			close.setImageDrawable(new ImageService().getDrawableImage(context, "close_button.png"));
			
			close.setLayoutParams(params);
			close.setId(ID_CLOSE);

			addView(close);

		}

		private void createTitle()
		{
			title = new TextView(context);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 9.0f);
			title.setLayoutParams(params);
			title.setId(ID_TITLE);
			
			title.setTextSize(20.0f);

			addView(title);
		}
	}

	public class Body extends RelativeLayout
	{
		private Body()
		{
			super(context);

			setLayoutParams();
		}

		private void setLayoutParams()
		{
			// In the dialog's vertical column the header and button bar have weight 0.1 and the
			// body 20, so the body gets 20 of every 20.2 shares of spare height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20.0f);
			this.setLayoutParams(params);
			this.setPadding(10, 0, 10, 0);
			this.setMinimumHeight(50);
			
			this.setGravity(Gravity.CENTER_VERTICAL);

			this.setId(ID_BODY);
		}

	}

	public class ButtonsBar extends LinearLayout
	{
		private ButtonsBar()
		{
			super(context);

			setLayoutParams();

			// Creation order is the on-screen order from left to right: negative, neutral,
			// positive. Each button has weight 1, so the visible ones split the width evenly, and
			// a button set GONE by CustomDialog takes no space.
			createNegativeButton();
			createNeutralButton();
			createPositiveButton();
		}

		private void setLayoutParams()
		{
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
			this.setLayoutParams(params);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);
			this.setPadding(15, 5, 15, 5);

			this.setId(ID_BUTTONS);
		}

		private void createPositiveButton()
		{
			positiveButton = new Button(context);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);

			positiveButton.setLayoutParams(params);

			positiveButton.setId(ID_BTN_POSITIVE);

			addView(positiveButton);
		}

		private void createNeutralButton()
		{
			neutralButton = new Button(context);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);

			neutralButton.setLayoutParams(params);

			neutralButton.setId(ID_BTN_NEUTRAL);

			addView(neutralButton);
		}

		private void createNegativeButton()
		{
			negativeButton = new Button(context);

			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);

			negativeButton.setLayoutParams(params);

			negativeButton.setId(ID_BTN_NEGATIVE);

			addView(negativeButton);
		}

	}
}
