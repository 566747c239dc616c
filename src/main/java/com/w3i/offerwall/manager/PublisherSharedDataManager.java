/*
 * Holds the publisher's settings in static fields, so any class in the process can read the last
 * value set without objects being passed around. Each setter just overwrites its field.
 */
package com.w3i.offerwall.manager;

import android.content.Context;

import com.w3i.offerwall.W3iListener;

/**
 * Process-wide publisher settings, set by W3iPublisher.
 */
public class PublisherSharedDataManager {
	/**
	 * Volatile, so a context set on one thread is seen by reads on other threads; the remaining
	 * fields are plain statics.
	 */
	private static volatile Context context;
	/**
	 * Zero until setAppId is called.
	 */
	private static long appId;
	private static String applicationName;
	private static String publisherUserId;
	private static String packageName;
	/**
	 * Null until setCurrencyListener is called, as are the String fields until they are set.
	 */
	private static W3iListener currencyListener;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		PublisherSharedDataManager.context = context;
	}

	public static long getAppId() {
		return appId;
	}

	public static void setAppId(long appId) {
		PublisherSharedDataManager.appId = appId;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	public static void setApplicationName(String applicationName) {
		PublisherSharedDataManager.applicationName = applicationName;
	}

	public static String getPublisherUserId() {
		return publisherUserId;
	}

	public static void setPublisherUserId(String publisherUserId) {
		PublisherSharedDataManager.publisherUserId = publisherUserId;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String packageName) {
		PublisherSharedDataManager.packageName = packageName;
	}

	public static W3iListener getCurrencyListener() {
		return currencyListener;
	}

	public static void setCurrencyListener(W3iListener currencyListener) {
		PublisherSharedDataManager.currencyListener = currencyListener;
	}
}
