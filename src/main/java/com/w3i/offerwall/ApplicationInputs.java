/*
 * Plain holder for the values an app passes in. No setter validates anything, so appId stays 0 and
 * every string stays null until set.
 */
package com.w3i.offerwall;

/**
 * Inputs given to W3iPublisher: the application id and package name are required.
 */
public class ApplicationInputs {
	/**
	 * A required value, but nothing here enforces that; callers must check it before use.
	 */
	private int appId;
	private String publisherUserId;
	private String applicationName;
	private String packageName;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
