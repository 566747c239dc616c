package com.w3i.offerwall.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.w3i.common.Log;
import com.w3i.offerwall.listeners.OnDialogButtonClick;

/**
 * Description : Implementation of custom alert dialog.
 */
public class CustomAlertDialog extends AlertDialog
{
	/**
	 * Description : Interface definition for dialog callback events handling
	 */
	public interface ReadyListener
	{
		/**
		 * Method to be invoked when positive button was clicked
		 */
		void onPositiveButtonClick();

		/**
		 * Method to be invoked when negative button was clicked
		 */
		void onNegativeButtonClick();
	}

	/**
	 * Constructs an instance of a custom alert dialog
	 * 
	 * @param context
	 *            Source {@link Context}
	 * @param title
	 *            Dialog title
	 * @param message
	 *            Dialog message
	 * @param negativeButton
	 *            Negative button text
	 * @param positiveButton
	 *            Positive button text
	 * @param icon
	 *            Icon to be displayed
	 * @param handler
	 *            {@link OnDialogButtonClick} to be invoked after button click
	 */
	public CustomAlertDialog(Context context, String title, String message, String negativeButton, String positiveButton, Drawable icon, OnDialogButtonClick handler)
	{
		super(context);

		// With a null context nothing is set and the dialog is never shown; callers get an empty,
		// hidden instance.
		if (context != null)
		{
			try
			{
				setTitle(title);
				setMessage(message);

				// Both buttons are routed to the same handler, which tells them apart by id.
				setButton(BUTTON_NEGATIVE, negativeButton, handler);
				setButton(BUTTON_POSITIVE, positiveButton, handler);

				if (icon != null)
				{
					setIcon(icon);
				}

				// The constructor shows the dialog itself, so callers must not call show() again.
				show();
			}
			catch (Exception e)
			{
				// Any failure while building or showing is logged and swallowed; the instance is
				// still returned.
				Log.e("Exception caught in CustomAlertDialog :" + e);
				e.printStackTrace();
			}
		}
	}
}
