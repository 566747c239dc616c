package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w3i.offerwall.ui.DeviceScreenSize;

public class CustomAlertDialog extends BaseDialog {
	
	private TextView message;
	
	private DialogButtonsLayout buttonsLayout;
	private FeaturedDialogTitle titleLayout;
	private LinearLayout dialogLayout;
	DeviceScreenSize device;
	
	
	/**
	 * Add custom views to this dialog to make it as custom as can be
	 * @param context
	 */
	public CustomAlertDialog(Context context){
		super(context);
		init();
		createViews(context);
		setupLayout();
		setupViews();
		
	}
	
	/**
	 * Initialize class variables
	 */
	private void init(){
		
	}
	
	/**
	 * Create the views for the custom dialog
	 * @param context
	 */
	private void createViews(Context context){
		dialogLayout = new LinearLayout(context);
		
		titleLayout = new FeaturedDialogTitle(context);
		buttonsLayout = new DialogButtonsLayout(context);
		message = new TextView(context);
		
		dialogLayout.addView(titleLayout);
		dialogLayout.addView(message);
		// The children are added in display order: title, message, then buttons.
		dialogLayout.addView(buttonsLayout);
		
		// The content is set before setupLayout and setupViews, which assume these views already
		// exist.
		setContentView(dialogLayout);
	}
	
	/**
	 * Set the layout parameters for the views contained within this custom dialog
	 */
	private void setupLayout(){
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(lparams);
		
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonsLayout.setLayoutParams(lparams);
		
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lparams.setMargins(5, 5, 5, 5);
		message.setLayoutParams(lparams);
	}
	
	/**
	 * Set attributes of the views contained within this dialog
	 */
	private void setupViews(){
		dialogLayout.setWeightSum(1);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		// Minimums are in pixels: the dialog is at least 200 px wide and the message at least 70
		// px tall.
		dialogLayout.setMinimumWidth(200);
		
		message.setGravity(Gravity.CENTER_VERTICAL);
		message.setMinHeight(70);
	}
	
	/**
	 * Set positive button text and provide an onclick callback
	 * @param text
	 * @param onclick
	 */
	public void setPositiveButton(String text, View.OnClickListener onclick){
		buttonsLayout.setPositiveButton(text, onclick);
	}
	
	/**
	 * Set negative button text and provide an onclick callback
	 * @param text
	 * @param onclick
	 */
	public void setNegativeButton(String text, View.OnClickListener onclick){
		buttonsLayout.setNegativeButton(text, onclick);
	}
	
	/**
	 * Set neutral button text and provide an onclick callback
	 * @param text
	 * @param onclick
	 */
	public void setNeutralButton(String text, View.OnClickListener onclick){
		buttonsLayout.setNeutralButton(text, onclick);
	}
	
	/**
	 * Sets the title to the dialog title
	 * @param title
	 */
	public void setTitle(String title){
		titleLayout.setTitle(title);
	}
	
	/**
	 * Sets the body text in the Dialog
	 * @param text
	 */
	public void setText(String text){
		message.setText(text);
	}
	
	/**
	 * This displays or hides the close button within the title layout
	 * @param show
	 */
	public void showCloseButton(boolean show){
		if(show){
			// The close button calls dismiss, which also releases the layouts.
			titleLayout.showClose(new View.OnClickListener(){
				public void onClick(View v) {
					dismiss();
				}	
			});
		}else{
			titleLayout.hideClose();
		}
	}
	
	@Override
	public void dismiss() {
		// Releases the title and buttons and empties the dialog layout, so showing this dialog
		// again shows no content. Create a new instance instead.
		titleLayout.release();
		buttonsLayout.release();
		dialogLayout.removeAllViews();
		super.dismiss();
	}
}
