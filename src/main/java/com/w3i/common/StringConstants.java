/*
 * Collects display labels, dialog texts, HTTP status messages and a few keys and identifiers, all
 * as static final Strings.
 */
package com.w3i.common;

/** 
 * Contains the string constants that are used in the publisher sdk.
 */
public class StringConstants {
	/**
	 * PRICE is written in capitals while the other four HISTORY_ labels are not, and any shown
	 * text follows each value exactly.
	 */
	public static final String HISTORY_NAME = "Name";
	public static final String HISTORY_REWARDS = "Reward";
	public static final String HISTORY_PRICE = "PRICE";
	public static final String HISTORY_DATE = "Date";
	public static final String HISTORY_STATUS = "Status";
	
	public static final String HELP_ALERT_TITLE = "Reward Questions";
	public static final String HELP_ALERT_BODY = "This email request will be sent to Acme rewards program team.";
	
	/**
	 * One success text and five failure texts, each naming a different problem with the request.
	 */
	public static final String HTTPSERVICEMANAGER_STATUS_SUCCESS = "Successfuly received.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_NULL = "Request body is null.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_URL_NULL = "Request URL is null.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_NULL = "Request is null.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID = "Request URL is invalid.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_CANNOT_CONVERT_UTF8 = "Error converting the request body to UTF-8.";
	
	public static final String BOTTOM_BAR_POWERED_BY = "Powered by";
	public static final String BOTTOM_BAR_W3I_MOBILE_SOLUTIONS = " Acme Apps";
	
	
	public static final String REWARDS_NAME = "NAME";
	public static final String REWARDS_PRICE = "Price";
	public static final String REWARDS_CURRENCY = "Currency";
	public static final String REWARDS_CONINS = "COINS";	
	public static final String REWARDS_TOKENS = "TOKENS";
	public static final String REWARDS_SORT_BY = "Sort by";
	public static final String OFFER_DOWNLOAD_INFO = "Earn free currency by downloading and opening any of these apps.";
	public static final String FEATURED_OFFER_TITLE = "Earn Free Coins";
	public static final String FEATURED_OFFER_NEGATIVE_BUTTON = "Cancel";
	public static final String FEATURED_OFFER_POSITIVE_BUTTON = "Get it Now";
	
	// Complex Video Offer strings
	public static final String COMPLEX_VIDEO_OFFER_EXTRA_OFFER_ID = "ParentOfferId";
	public static final String COMPLEX_VIDEO_OFFER_EXTRA_VIDEO_URL = "VideoURL";
	public static final String COMPLEX_VIDEO_OFFER_EXTRA_ACTION_URL = "ActionURL";
	
	// General constants
	public static final String USER_AGENT = "Opera/9.80 (Linux; en) Presto/2.7.81 Version/11.00";
	/**
	 * Changing TAG changes the tag on every message Log writes, because Log copies this value into
	 * its own static field when its class is loaded.
	 */
	public static final String TAG = "AcmePublisherSdk";

	/**
	 * A key name rather than display text, unlike most strings here.
	 */
	public static final String IS_RELOAD_ALL_OFFERS = "IsReloadAllOffers"; 
}
