package com.w3i.offerwall.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Implementation of basic in-application dialog with custom message
 * 
 * 
 */
public class MessageDialog extends CustomDialog
{
	public static final int ID_SCROLLER = 20001;
	public static final int ID_TEXTVIEW = 20002;

	private ScrollView scroller = null;
	private TextView text = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context to be associated with
	 * @param title
	 *            Title string
	 * @param text
	 *            Text message
	 */
	public MessageDialog(Context context, String title, String text)
	{
		super(context);

		// The scroll view must be created first, because createControls adds the text view into
		// it.
		createScrollView(context);
		createControls(context);
		setButtons();

		setTitle(title);
		this.text.setText(text);
	}

	protected void setButtons()
	{
		// The default single button only dismisses the dialog; subclasses can override this to
		// supply other buttons.
		setPositiveButtonText("Ok", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

	}

	private void createScrollView(Context context)
	{
		scroller = new ScrollView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		scroller.setLayoutParams(params);

		this.setBody(scroller);
	}

	protected void createControls(Context context)
	{
		text = new TextView(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		text.setLayoutParams(params);

		scroller.addView(text);
	}

	/**
	 * Change text displayed in dialog's body
	 * 
	 * @param s
	 *            New text to be set
	 */
	public void setText(String s)
	{
		// Only valid after construction; an override of createControls that does not set text
		// leaves this field null.
		text.setText(s);
	}
}
