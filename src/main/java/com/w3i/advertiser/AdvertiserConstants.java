/*
 * Holds the endpoint that AdvertiserRequestManager.appWasRun posts its JSON body to.
 */
package com.w3i.advertiser;

public class AdvertiserConstants {
	protected static final String APP_WAS_RUN_URL = "http://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRun/Put";
}
