package com.w3i.offerwall.dialogs.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.w3i.common.Log;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.manager.ImageService;

import java.util.ArrayList;

/**
 * This is the dialog that appears to users after a complete CTA video
 * 
 */
public class CTADialog extends BaseDialog{
	public static interface OnOfferClickedListener{
		public void onClick(CTAOffer offer);
	}
	
	private CTADialogTitle title;
	private CTADialogBody body;
	
	private Drawable dialogBackground;
	private OnOfferClickedListener onOfferClicked;
	
	/**
	 * Set up the dialog
	 * @param context
	 */
	public CTADialog(Context context){
		// If any setup step throws, the dialog dismisses itself and the later fields may stay
		// null. The public methods below null-check or catch for that reason.
		super(context);
		try{
			// Order matters: setLayouts and setupViews use the title and body views that
			// createLayout creates.
			init();
			createLayout(context);
			setLayouts();
			setupViews();
		}catch(Exception e){
			Log.d("CTADialog: Caught unexpected exception while creating CTA Dialog.");
			e.printStackTrace();
			this.dismiss();
		}
	}
	
	/**
	 * Initialize class variables
	 */
	private void init(){
		dialogBackground = new ImageService().getDrawableImage(getContext(), "cta_dialog_bg.png");
		setDialogBackground(dialogBackground);
	}
	
	/**
	 * Create the custom dialog layout
	 * @param context
	 */
	private void createLayout(Context context){
		body = new CTADialogBody(context);
		title = new CTADialogTitle(context);
		// The title is added before the body so that it comes first in the container.
		addView(title);
		addView(body);
		
	}
	
	/**
	 * Set the dialog layout
	 */
	private void setLayouts(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		body.setLayoutParams(params);
		
		 params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		 title.setLayoutParams(params);
	}
	
	/**
	 * Set view attributes
	 */
	private void setupViews(){
		title.setPrimaryText("Thanks for Watching");		
		// This is the default close action. setOnCloseListener replaces it, because a view holds
		// only one click listener.
		title.setOnCloseListener(new android.view.View.OnClickListener() {            
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * This method applies an array of CTA Offers to the underlying dialog body view
	 * @param offers
	 */
	public void addOffers(ArrayList<CTAOffer> offers){
		try{
			// addOffer catches its own exceptions, so one bad offer does not stop the rest. This
			// outer catch covers a null list.
			for(int i=0; i<offers.size(); i++){
				this.addOffer(offers.get(i));
			}
		}catch(Exception e){
			Log.d("CTADialog: Caught unexpected exception in setOffers().");
			e.printStackTrace();
		}
	}
	
	/**
	 * Apply a single offer to the dialog body view
	 * @param offer
	 */
	public void addOffer(CTAOffer offer){
		try{
			// Each offer gets its own OfferLayout. Clicks on it go through onOfferLayoutClicked,
			// which is already set, because field initializers run before the constructor body.
			OfferLayout offerLayout = new OfferLayout(getContext());
			offerLayout.setOffer(offer);
			offerLayout.setOnClickListener(onOfferLayoutClicked);
			body.addOffer(offerLayout);
		}catch(Exception e){
			Log.d("CTADialog: Unexpected exception caught in setOffer().");
			e.printStackTrace();
		}
	}
	
	/**
	 * This is called when an offer layout is clicked within the screen flipper
	 */
	private View.OnClickListener onOfferLayoutClicked = new View.OnClickListener(){
		// Clicks are dropped when no listener is set, and when the clicked view is not an
		// OfferLayout.
		public void onClick(View v)
		{
			try{
				if(onOfferClicked != null){
					try{
						OfferLayout offerLayout = (OfferLayout)v;
						onOfferClicked.onClick(offerLayout.getCTAOffer());
					}catch(ClassCastException cce){}
				}
			}catch(Exception e){
				Log.e("CTADialog: Unexpected exception caught in onOfferLayoutClicked");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Set an offer clicked listener to handle click actions from a user
	 * @param listener
	 */
	public void setOnOfferClickedListener(OnOfferClickedListener listener){
		onOfferClicked = listener;
	}
	
	/**
	 * Shows progress within the dialog
	 */
	public void startProgress(){
		// The listener is used only when the body first creates its progress view. Later calls
		// keep the first listener.
		startProgress(null);
	}
	
	/**
	 * Shows progress within the dialog and attaches a click listener
	 * @param listener
	 */
	public void startProgress(View.OnClickListener listener){
		try{
			if(body != null){
				body.showProgress(true,listener);
			}
		}catch(Exception e){
			Log.e("CTADialog: Unexpected exception caught in startProgress()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Show that we are finished with a loading state
	 */
	public void stopProgress(){
		try{
			if(body != null){
				body.showProgress(false,null);
			}
		}catch(Exception e){
			Log.e("CTADialog: Unexpected exception caught in stopProgress()");
			e.printStackTrace();
		}
	}
	/**
	 * The arguments reach the title in the reverse order (quantity, then currency). switchText
	 * then moves from the thanks text to the reward text.
	 */
	public void setRedeemedBalance(String currencyName, String quantity){
		try{
			title.setSecondaryText(quantity, currencyName);
			title.switchText();
		}catch(Exception e){
			Log.e("CTADialog: Unexpected exception caught in setRedeemedBalance");
			e.printStackTrace();
		}
	}
	
	public void setOnCloseListener(View.OnClickListener listener){
		try{
			if(title != null){
				title.setOnCloseListener(listener);
			}
		}catch(Exception e){
			Log.e("CTADialog: Unexpected exception caught in setOnCloseListener()");
			e.printStackTrace();
		}
	}
	
	/**
	 * Remove an offer from the dialog body.
	 * @param offer
	 */
	public void removeOffer(CTAOffer offer){
		// The body matches offers by reference and does not use equals.
		try{
			if(body != null){
				body.removeOffer(offer);
			}
		}catch(Exception e){
			Log.e("CTADialog: Unexpected exception caught in removeOffer()");
			e.printStackTrace();
		}
	}
}
