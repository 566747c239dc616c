/*
 * Request body for the create-session service call, where Gson maps each field to the JSON key
 * named in its SerializedName annotation. The setters fill the fields one at a time before
 * serialization. The boxed Boolean and Long fields stay null until their setter runs.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

/**
 * Holds data from shared data manager for the create session service call.
 *
 */
public class CreateSessionRequestData {
	
	@SerializedName("AppId")
	private long appId;   
	
	@SerializedName("DeviceGenerationInfo")
	private String deviceGenerationInfo;
	
	/**
	 * Boxed so it can stay null, but isHacked() unboxes it, so calling that getter before
	 * setHacked throws NullPointerException; the same holds for IsOnCellular with isOnCellular()
	 * and IsUsingSdk with isUsingSDK().
	 */
	@SerializedName("IsHacked")
	private Boolean isHacked;
	
	@SerializedName("IsOnCellular")
	private Boolean isOnCellular;
	
	@SerializedName("IsUsingSdk")
	private Boolean isUsingSDK;
	
	@SerializedName("OSVersion")
	private String osVersion; 
	
	@SerializedName("PublisherUserId")
	private String publisherUserId; 
	
	@SerializedName("PublisherSDKVersion")
	private String publisherSDKVersion;
	
	/**
	 * Kept as a String, so the caller does the formatting; this class neither parses nor checks
	 * the value.
	 */
	@SerializedName("PreviousSessionEndTimeUtc")
	private String previousSessionEndTime;
	
	/**
	 * Boxed Long that stays null until set, and getPreviousSessionId() unboxes it, so that getter
	 * throws NullPointerException if setPreviousSessionId was never called.
	 */
	@SerializedName("PreviousSessionId")
	private Long previousSessionId;

	@SerializedName("UDIDs")
    private UDIDs udids;

	public UDIDs getUdids() {
		return udids;
	}

	/**
	 * provide the UDIDs of the device.
	 * @param udids
	 */
	public void setUdids(UDIDs udids) {
		// Rejects null at once, so udids can only be null here if this setter is never called.
		if(udids == null)
			throw new NullPointerException("UDIDs must not be null");
		this.udids = udids;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getDeviceGenerationInfo() {
		return deviceGenerationInfo;
	}

	public void setDeviceGenerationInfo(String deviceGenerationInfo) {
		this.deviceGenerationInfo = deviceGenerationInfo;
	}

	public boolean isHacked() {
		return isHacked;
	}

	public void setHacked(boolean isHacked) {
		this.isHacked = isHacked;
	}

	public boolean isOnCellular() {
		return isOnCellular;
	}

	public void setOnCellular(boolean isOnCellular) {
		this.isOnCellular = isOnCellular;
	}

	public boolean isUsingSDK() {
		return isUsingSDK;
	}

	public void setUsingSDK(boolean isUsingSDK) {
		this.isUsingSDK = isUsingSDK;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPublisherUserId() {
		return publisherUserId;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

	public String getPublisherSDKVersion() {
		return publisherSDKVersion;
	}

	public void setPublisherSDKVersion(String publisherSDKVersion) {
		this.publisherSDKVersion = publisherSDKVersion;
	}

	public String getPreviousSessionEndTime() {
		return previousSessionEndTime;
	}

	public void setPreviousSessionEndTime(String previousSessionEndTime) {
		this.previousSessionEndTime = previousSessionEndTime;
	}

	public long getPreviousSessionId() {
		return previousSessionId;
	}

	public void setPreviousSessionId(long previousSessionId) {
		this.previousSessionId = previousSessionId;
	}	
}
