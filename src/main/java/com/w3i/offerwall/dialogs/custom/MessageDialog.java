/*
 * Builds a message dialog from a title bar with a close control above a body holding text and a
 * button, over a background image loaded by name. The constructor creates both child views in
 * init, so every setter can forward its string or listener to them right away.
 */
package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.w3i.offerwall.manager.ImageService;

public class MessageDialog extends BaseDialog {

	private FeaturedDialogTitle title;
	private MessageDialogBody body;

	public MessageDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		title = new FeaturedDialogTitle(this.getContext());
		body = new MessageDialogBody(this.getContext());

		this.addView(title);
		this.addView(body);

		setDialogBackground(new ImageService().getDrawableImage(getContext(), "cta_dialog_bg.png"));

		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(paramsTitle);
		// The close control dismisses this dialog itself, apart from any listener later given to
		// the body button.
		title.setOnCloseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDialog.this.dismiss();
			}
		});

		LinearLayout.LayoutParams paramsBody = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		body.setLayoutParams(paramsBody);

	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		body.setButtonClickListener(listener);
	}
	
	public void setTitle(String value) {
		title.setTitle(value);
	}
	
	public void setMessage(String value) {
		body.setText(value);
	}
	
	public void setButtonText(String value) {
		body.setButtonText(value);
	}

}
