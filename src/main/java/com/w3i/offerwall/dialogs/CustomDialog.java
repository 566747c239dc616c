package com.w3i.offerwall.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Custom dialog with option of inserting custom body, that will be added to dialog below the title
 * 
 * 
 */
public class CustomDialog extends Dialog
{
	private String titleText = null;
	private String positiveText = null;
	private String negativeText = null;
	private String neutralText = null;

	private View.OnClickListener positiveListener;
	private View.OnClickListener neutralListener;
	private View.OnClickListener negativeListener;

	/**
	 * Set only by show() and never reset, so after a dismiss it still reads true.
	 */
	private boolean isVisible = false;

	private CustomDialogLayout layout = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to be associated with this dialog
	 */
	public CustomDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		layout = new CustomDialogLayout(context);

		setContentView(layout);
		
		// The close icon dismisses without invoking any button listener.
		ImageView close = layout.getClose();
		
		close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		
		
	}

	/**
	 * Set positive button caption and click listener
	 * 
	 * @param text
	 *            Button caption
	 * @param listener
	 *            Button click listener
	 */
	public void setPositiveButtonText(String text, View.OnClickListener listener)
	{
		positiveText = text;
		positiveListener = listener;

		// Before show() the caption and listener are only stored; show() applies them. After
		// show() the button is updated at once.
		if (isVisible == true)
		{
			showHideButton(CustomDialogLayout.ID_BTN_POSITIVE, text, listener);
		}
	}

	/**
	 * Set positive button caption
	 * 
	 * @param text
	 *            Button caption
	 */
	public void setPositiveButtonText(String text)
	{
		// Passing a null listener leaves the button visible but with no click action.
		setPositiveButtonText(text, null);
	}

	/**
	 * Set neutral button caption and click listener
	 * 
	 * @param text
	 *            Button caption
	 * @param listener
	 *            Button click listener
	 */
	public void setNeutralButtonText(String text, View.OnClickListener listener)
	{
		neutralListener = listener;
		neutralText = text;

		if (isVisible == true)
		{
			showHideButton(CustomDialogLayout.ID_BTN_NEUTRAL, text, listener);
		}
	}

	/**
	 * Set negative button caption and click listener
	 * 
	 * @param text
	 *            Button caption
	 * @param listener
	 *            Button click listener
	 */
	public void setNegativeButtonText(String text, View.OnClickListener listener)
	{
		negativeListener = listener;
		negativeText = text;

		if (isVisible == true)
		{
			showHideButton(CustomDialogLayout.ID_BTN_NEGATIVE, text, listener);
		}
	}

	/**
	 * Show or hide buttons indentified by id, with specified caption and listener
	 * 
	 * @param id
	 *            Button Id
	 * @param text
	 *            Button caption
	 * @param listener
	 *            Button click listener, may be <b>null</b>
	 */
	private void showHideButton(int id, String text, View.OnClickListener listener)
	{
		Button button = (Button) layout.findViewById(id);

		// A null caption hides the button with GONE, so it takes no space in the buttons bar; any
		// non-null text, even empty, shows it.
		if (text == null)
		{
			// remove button
			if (button != null)
			{
				button.setVisibility(View.GONE);
			}
		}
		else
		{
			if (button != null)
			{
				button.setText(text);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(listener);
			}
		}
	}

	/**
	 * Set dialog title
	 * 
	 * @param title
	 *            Title string
	 */
	public void setTitle(String title)
	{
		// Stored as well so that show() can reapply it to the title view.
		titleText = title;

		layout.getTitle().setText(title);
	}

	/**
	 * Set dialog view body
	 * 
	 * @param body
	 *            View to be added to dialog
	 */
	public void setBody(View body)
	{
		layout.setBody(body);
	}

	/**
	 * Display the dialog
	 */
	public void show()
	{
		isVisible = true;

		// Buttons whose text was never set are hidden here, so a dialog shows only the buttons it
		// was given captions for.
		showHideButton(CustomDialogLayout.ID_BTN_POSITIVE, positiveText, positiveListener);
		showHideButton(CustomDialogLayout.ID_BTN_NEUTRAL, neutralText, neutralListener);
		showHideButton(CustomDialogLayout.ID_BTN_NEGATIVE, negativeText, negativeListener);
		
		layout.getTitle().setText(titleText);
		
		super.show();
	}

	protected void onStop()
	{
		super.onStop();
		isVisible = false;

		// Teardown drops listeners and child views, so a stopped dialog cannot be shown again with
		// its content and buttons intact.
		layout.destroy();

		positiveListener = null;
		neutralListener = null;
		negativeListener = null;

		layout.getPositiveButton().setOnClickListener(null);
		layout.getNeutralButton().setOnClickListener(null);
		layout.getNegativeButton().setOnClickListener(null);

		layout.removeAllViews();
	}

	/**
	 * Get a {@link ViewGroup} object defining dialog layout
	 * 
	 * @return Instance of {@link ViewGroup} subclass
	 */
	protected ViewGroup getLayout()
	{
		return layout;
	}

	/**
	 * Get value, indicating if dialog is now shown in application
	 * 
	 * @return <code>true</code> if dialog is visible<br/>
	 *         <code>false</code> if dialog is not visible
	 */
	public boolean isVisible()
	{
		return isVisible;
	}
}
