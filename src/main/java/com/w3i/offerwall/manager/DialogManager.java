package com.w3i.offerwall.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.w3i.common.Log;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.Violation;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;

import java.util.ArrayList;

/**
 * A lazily created singleton; release() only drops the instance, and the next getInstance() builds
 * a new one.
 */
public class DialogManager {

	private static DialogManager instance = null;
	private DialogManager() {}
	
	public static synchronized DialogManager getInstance() {
		if(instance == null) {
			instance = new DialogManager();
		}
		
		return instance;
	}
	
	public void release() {
		instance = null;
	}
	
	public CustomAlertDialog showNoNetrowkConnectivityDialog(final Context context) {
		//Show our no connectivity dialog, offering to open the Wi-Fi settings
		
		CustomAlertDialog dialog = null;
		
		if(context == null) {
			Log.d("DialogManager: showNoNetworkConnectivityDialog - No context set.");
		} else {
			final OnDialogButtonClick dialogClickListener = new OnDialogButtonClick() {
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					// The positive button is "Connect" and opens the Wi-Fi settings; any other
					// button only dismisses the dialog.
					case DialogInterface.BUTTON_POSITIVE:
						Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
						wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(wifiIntent);

						break;
					}
					
					dialog.dismiss();
				}				
			};
			
			// The icon is null if the asset cannot be loaded.
			Drawable alertIcon = new ImageService().getDrawableImage(context, "w3i_logo.png");
			
			dialog = new CustomAlertDialog(context, "Acme Offers",
					"No Network Connectivity", "Dismiss",
					"Connect", alertIcon, dialogClickListener);
		}
		
		return dialog;
	}
	
	public ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading, please wait...");
		
		dialog.show();
		
		return dialog;
	}
	
	public CustomAlertDialog showMessagesDialog(Context parent, ArrayList<Message> messages, ArrayList<Violation> violations) {
		CustomAlertDialog dialog = null;
			
		//Show our message dialog if we have set our parent context
		if(parent == null) {
			Log.d("DialogManager.showMessageDialog: No parent context set");
		} else {
			//Only show a dialog if there is at least one message or violation
			int numMessagesAndViolations = messages.size() + violations.size();
			if(numMessagesAndViolations > 0) {
				DialogTextHolder dialogText = createDialogStrings(messages, violations);
				
				// The lists are emptied after the text is built, so the caller's lists are
				// consumed and each message is shown only once.
				messages.clear();
				violations.clear();
				
				OnDialogButtonClick clickListener = new OnDialogButtonClick() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				
				// The empty string is the negative button's label, so only "Ok" carries text.
				dialog = new CustomAlertDialog(parent, dialogText.title, dialogText.body, "", "Ok", null, clickListener);
			} else {
				Log.d("No messages or violations to display");
			}
		}
		
		return dialog;
	}

	/**
	 * Selects the offer, as the featured offer's button and an offer wall row do.
	 */
	public void selectOffer(Context context, OfferBasic offer) {
		//Be sure that we are referencing the selected offer
		OfferManager offerManager = OfferManager.getInstance();
		offerManager.setSelectedOffer(offer);
		offer.selectDefaultCurrency();

		// An offer with a non-blank conversion message opens the description screen first;
		// otherwise the click is saved directly to the server.
		if((offer.getFullConversionActionMessage() != null) && (offer.getFullConversionActionMessage().trim().length() > 0)) {
			new ActivityManager().startOfferDescriptionActivity(context);
		} else {
			ServerRequestManager.getInstance().saveOfferClick(context, offer);
		}
	}
	
	public FeaturedOfferDialog showFeaturedOfferDialog(final Context context, GetFeaturedOfferResponseData featuredOfferData) {
		final OfferFull offer = featuredOfferData.getOfferFull();
		final FeaturedOfferDialog featureOfferDialog = new FeaturedOfferDialog(context);
		
		//Set our selected offer before doing the logic check
		OfferManager offerManager = OfferManager.getInstance();
		// The selected offer is set before the dialog opens, and set again on click, because
		// another offer may have been selected in between.
		offerManager.setSelectedOffer(offer);
		
		featureOfferDialog.setTitle(featuredOfferData.getMessageBoxTitle());
		featureOfferDialog.setOffer(offer);
		featureOfferDialog.setOfferDescription(featuredOfferData.getMessageBoxDescription());
		
		//Save our offer click
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOffer(context, offer);
				featureOfferDialog.dismiss();
			}
		};

		featureOfferDialog.setOnButtonClickListener(listener);
    	featureOfferDialog.show();
    	
		return featureOfferDialog;
	}

	private class DialogTextHolder {
		public String title = null;
		public String body = null;
	}
	
	/**
	 * With more than one item, the body is a numbered list under the application name. A single
	 * item supplies its own title and text instead.
	 */
	private DialogTextHolder createDialogStrings(ArrayList<Message> messages, ArrayList<Violation> violations) {
		//Get current size of messages
		int msgCount = messages.size();
		int vioCount = violations.size();
		
		//Create a String Builder for our message body
		StringBuilder dialogBody = new StringBuilder();
		
		//Create title holder
		DialogTextHolder dialogText = new DialogTextHolder();
		String dialogTitle = null;
		
		if((msgCount + vioCount) > 1) {
			// Numbering runs across both lists, so with 2 messages and 1 violation the items are
			// numbered 1, 2 and 3.
			int counter = 1;
			
			//Add all of our messages to it
			if(msgCount > 0) {
				for(Message message : messages) {
					dialogBody.append(Integer.toString(counter));
					dialogBody.append(". ");
					dialogBody.append(message.getDisplayName());
					dialogBody.append("\n");
					dialogBody.append(message.getDisplayText());
					dialogBody.append("\n\n");
					
					//Log our message
					Log.d("SaveOfferClickResponse Message -> Reference Name: " + message.getReferenceName() + " Display Name: " + message.getDisplayName() + "Display Text" + message.getDisplayText());
					
					counter++;
				}
			}
			
			
			//Add all of our violations to it
			if(vioCount > 0) {
				for(Violation violation : violations) {
					dialogBody.append(Integer.toString(counter));
					dialogBody.append(". ");
					dialogBody.append(violation.getEntity());
					dialogBody.append("\n");
					dialogBody.append(violation.getMessage());
					dialogBody.append("\n\n");
					
					//Log our violation
					Log.d("SaveOfferClickResponse Violation -> Entity: " + violation.getEntity() + " Message: " + violation.getMessage());
					
					//Increase our message counter
					counter++;
				}
			}
			
			//Get the title of our application
			dialogTitle = PublisherSharedDataManager.getApplicationName();
			
			//Strip the trailing blank line
			dialogBody.delete(dialogBody.length() - 2, dialogBody.length());
		} else if(msgCount > 0) {
			Message message = messages.get(0);
			dialogTitle = message.getDisplayName();
			
			dialogBody.append(message.getDisplayText());
			
			//Log our message
			Log.d("SaveOfferClickResponse Message -> Reference Name: " + message.getReferenceName() + " Display Name: " + message.getDisplayName() + "Display Text" + message.getDisplayText());
		} else {
			Violation violation = violations.get(0);
			dialogTitle = violation.getEntity();
			
			dialogBody.append(violation.getMessage());
			
			//Log our violation
			Log.d("SaveOfferClickResponse Violation -> Entity: " + violation.getEntity() + " Message: " + violation.getMessage());
		}

		dialogText.title = dialogTitle;
		dialogText.body = dialogBody.toString();
		
		return dialogText;
	}
	
}
