/*
 * Draws the bottom strip of the offer wall: a powered-by label on the left, an underlined privacy
 * link, and a help icon on the right. The constructor loads two drawables, resolves the
 * screen-dependent sizes and creates the views with ids. It then places them with relative rules
 * that refer to those ids, wires the click handlers and finally fills app and device detail
 * strings. The privacy link opens a policy page, and the help icon, after a confirmation dialog,
 * starts an email built from those strings. Both handlers check connectivity first and show a
 * no-connection dialog when offline.
 */
package com.w3i.offerwall.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w3i.advertiser.Device;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferwallBottomBar extends RelativeLayout {

	private TextView poweredBy = null;
	private TextView privacy = null;
	private ImageView questionMark = null;
	private Drawable questionMarkDrawable = null;
	private Drawable backgroundDrawable = null;

	/**
	 * Pixel sizes resolved by setScreensizes in setupScreenParams and read through their size
	 * field in setupLayouts.
	 */
	private ScreenDependendSize questionMarkSize = new ScreenDependendSize(30, 30, 30, 30);
	private ScreenDependendSize horizontalPadding = new ScreenDependendSize(5, 5, 10, 10);

	private final int privacyTextColor = Color.WHITE;

	public final static int ID_POWERED_BY = 2501;
	public final static int ID_W3i_MOBILE_SOLUTIONS = 2502;
	public final static int ID_PRIVACY = 2503;
	public final static int ID_QUESTION_MARK = 2504;

	/**
	 * Checked by the dialog's positive branch; the help click sets it to true just before opening
	 * the dialog.
	 */
	private boolean createLog = true;
	private SpannableString privacyContent = null;
	
	public OfferwallBottomBar(Context context, DeviceScreenSize devScreen) {
		super(context);

		this.init();
		this.setupScreenParams(devScreen);
		this.createViews(context);
		this.setupLayouts();
		this.setupViews();
		// Runs last; its strings are read only later, when Continue is pressed in the help dialog.
		this.setLogDetails();
	}

	/**
	 * Filled once by setLogDetails and joined one per line into the support email body; any not
	 * reached before an exception stays null and prints as null.
	 */
	private String appId;
	private String w3ideviceId;
	private String deviceId;
	private String androidId;
	private String serialnumber;
	private String maclan;
	private Object datetime;

	private void init() {
		questionMarkDrawable = new ImageService().getDrawableImage(
				this.getContext(), "help_btn.png");
		backgroundDrawable = new ImageService().getDrawableImage(
				this.getContext(), "powered_by_BG.png");
	}

	private void setupScreenParams(DeviceScreenSize devScreen) {
		// Must run before setupLayouts, which reads questionMarkSize and horizontalPadding.
		ScreenDependendSize.setScreensizes(devScreen, questionMarkSize, horizontalPadding);
	}

	private void createViews(Context context) {
		poweredBy = new TextView(context);
		privacy = new TextView(context);
		questionMark = new ImageView(context);

		poweredBy.setId(ID_POWERED_BY);
		privacy.setId(ID_PRIVACY);
		questionMark.setId(ID_QUESTION_MARK);

		this.addView(poweredBy);
		this.addView(privacy);
		this.addView(questionMark);
	}

	private void setupLayouts() {
		RelativeLayout.LayoutParams poweredByParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label hugs the left edge, vertically centred, with horizontalPadding as its left
		// margin.
		poweredByParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poweredByParams.addRule(RelativeLayout.CENTER_VERTICAL);
		poweredByParams.setMargins(horizontalPadding.size, 0, 0, 0);
		poweredBy.setLayoutParams(poweredByParams);

		RelativeLayout.LayoutParams questionMarkParams = new RelativeLayout.LayoutParams(
				questionMarkSize.size, questionMarkSize.size);
		// The help icon is a fixed square on the right edge, vertically centred.
		questionMarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		questionMarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
		questionMarkParams.setMargins(0, 0, horizontalPadding.size, 0);
		questionMark.setLayoutParams(questionMarkParams);

		RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The privacy link sits left of the help icon and top-aligned with the label, so both
		// anchor ids must already be set by createViews.
		privacyParams.addRule(RelativeLayout.LEFT_OF, ID_QUESTION_MARK);
		privacyParams.addRule(RelativeLayout.ALIGN_TOP, ID_POWERED_BY);
		privacyParams.setMargins(0, 0, horizontalPadding.size, 0);
		privacy.setLayoutParams(privacyParams);

	}

	private void setupViews() {
		StringBuilder rewardsInfoSb = new StringBuilder(
				"<font size=\"13\" color=\"#ffffff\">Powered by</font>");
		rewardsInfoSb
				.append("<b><font size=\"14\" color=\"#ffffff\"> Northwind Apps</font></b>");

		poweredBy.setText(Html.fromHtml(rewardsInfoSb.toString()));

		privacy.setTextColor(privacyTextColor);
		// The underline spans from 0 to 7, the full length of "Privacy".
		privacyContent = new SpannableString("Privacy");
		privacyContent.setSpan(new UnderlineSpan(), 0,
				privacyContent.length(), 0);
		privacy.setText(privacyContent);
		privacy.setTextSize(11);

		privacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, the error is logged and showNoNetrowkConnectivityDialog is called
				// instead of opening the page.
				if (!NetworkConnectionManager.getInstance().isConnected()) {
					Log.e("Internet Connection Status: No Internet Connection");
					DialogManager.getInstance().showNoNetrowkConnectivityDialog(OfferwallBottomBar.this.getContext());
				} else {
					// An ACTION_VIEW intent for the fixed policy address, handled by whatever app
					// opens web links.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://api.northwind.example/AfppApi/PrivacyPolicy.aspx?PlatformType=2"));
					OfferwallBottomBar.this.getContext().startActivity(myIntent);
				}
			}
		});

		questionMark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkConnectionManager.getInstance().isConnected()) {
					DialogManager.getInstance().showNoNetrowkConnectivityDialog(OfferwallBottomBar.this.getContext());
				}else{
					// Re-armed on each help click so Continue in the new dialog will send the
					// email.
					createLog = true;
					
					new CustomAlertDialog(OfferwallBottomBar.this.getContext(),
							"Reward Questions",
							"This email request will be sent to Northwind rewards program team.",
							"Cancel", "Continue", new ImageService()
									.getDrawableImage(
											OfferwallBottomBar.this.getContext(),
											"w3i_logo.png"),

							new OnDialogButtonClick() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {

									// The email is launched from BUTTON_POSITIVE, "Continue". Every
									// other button only dismisses the dialog.
									case DialogInterface.BUTTON_POSITIVE:

										// Only the positive button composes the email; the default
										// branch below just dismisses.
										if (createLog) {

											final Intent emailIntent = new Intent(
													android.content.Intent.ACTION_SEND);
											// Type, recipients, subject and body go into the
											// intent's extras for the sending app to fill in.
											emailIntent.setType("plain/text");
											emailIntent
													.putExtra(
															android.content.Intent.EXTRA_EMAIL,
															new String[] { "support@northwind.example" });
											emailIntent
													.putExtra(
															android.content.Intent.EXTRA_SUBJECT,
															"Support Request (Northwind Apps)");
											// The body is seven lines in this order: the time
											// stamp with app name, the app id with OS version,
											// then the five device lines.
											emailIntent
													.putExtra(
															android.content.Intent.EXTRA_TEXT,
															datetime
																	+ "\n"
																	+ appId
																	+ "\n"
																	+ w3ideviceId
																	+ "\n"
																	+ deviceId
																	+ "\n"
																	+ androidId
																	+ "\n"
																	+ serialnumber
																	+ "\n"
																	+ maclan);

											// ActivityNotFoundException is raised when no
											// installed app can handle ACTION_SEND; it is only
											// logged.
											try {
												OfferwallBottomBar.this
														.getContext()
														.startActivity(
																emailIntent);
											} catch (ActivityNotFoundException e) {
												Log.d("OfferwallBottomBar: SendMail positive click. "
														+ e.toString());
											}
										}

										break;

									default:
										dialog.dismiss();
										break;
									}
								}
							});

				}

			}
		});

		questionMark.setImageDrawable(questionMarkDrawable);
		
		this.setBackgroundDrawable(backgroundDrawable);
		
	}
	
	/**
	 * Drops listeners, text and drawables and detaches children; nulling privacy and questionMark
	 * makes repeated calls skip them, and any exception is logged and ends the rest.
	 */
	public void release(){
		
		try {
			if (privacy != null) {
				privacy.setText(null);
				privacy.setOnClickListener(null);
				privacy = null;
			}
			if (questionMark != null) {
				questionMark.setOnClickListener(null);
				questionMark.setImageDrawable(null);
				questionMark = null;
			}
			
			this.setBackgroundDrawable(null);
			
			backgroundDrawable = null;
			questionMarkDrawable = null;
			this.setBackgroundDrawable(null);
			
			this.removeAllViews();

		} catch (Exception e) {
			Log.d("OfferwallBottomBar: Unexpected exception caught while releasing.");
			e.printStackTrace();
		}
	}
	
	private String getDate() {
		// Uses the default locale's date format.
		return DateFormat.getDateInstance().format(new Date());
	}

	private String getTime() {
		// 24-hour clock, so a quarter past nine in the evening gives 21:15.
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/**
	 * A failure from the device object is caught here; any detail strings not yet assigned stay
	 * null.
	 */
	private void setLogDetails() {
		String apName = PublisherSharedDataManager.getApplicationName();
		Device device = DeviceManager.getDeviceInstance(this.getContext());

		try {
			// Produces "[" date " " HH:mm "][" app name "]", the first line of the email body.
			datetime = "[" + getDate() + " " + getTime() + "][" + apName + "]";
			appId = "AppId: [" + PublisherSharedDataManager.getAppId()
					+ "] Version: [" + device.getOsVersion() + "]";
			w3ideviceId = "W3iDeviceId: [" + device.getW3iDeviceId() + "]";
			deviceId = "DeviceId: [" + device.getAndroidDeviceID() + "]";
			androidId = "AndroidId: [" + device.getAndroidID() + "]";
			serialnumber = "SerialNumber: [" + device.getAndroidSerialNumber()
					+ "]";
			maclan = "WLANMAC: [" + device.getWlanMacAddress() + "]";

		} catch (Exception e) {
			Log.d("OfferwallBottomBar: Unexpected exception caught in setLogDetails()");
			e.printStackTrace();
		}
	}

}
