/*
 * Gson target for a parsed AppWasRunV2 reply; SerializedName maps the server's JSON keys onto
 * these fields, and a null device ID leaves the stored W3iDeviceId unchanged.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;

public class AppWasRunV2ResponseData {
	@SerializedName("W3iDeviceId")
	private Long deviceId;

	@SerializedName("MediaBuyConversionUrl")
	private String mediaBuyURL;

	public AppWasRunV2ResponseData(){}

	public Long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}
	public String getMediaBuyURL() {
		return mediaBuyURL;
	}
	public void setMediaBuyURL(String mediaBuyURL) {
		this.mediaBuyURL = mediaBuyURL;
	}
}
