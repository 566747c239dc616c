/*
 * Gson body for AppWasRun: the app id, device identifiers, the hacked flag and whether this is the
 * first run.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

/**
 * Body of the first-generation AppWasRun call.
 */
public class AppWasRunRequestData {
	@SerializedName("AppId")
	private int appId;

	@SerializedName("UDIDs")
	private UDIDs udids;

	/**
	 * Kept as a string, while the V2 body sends a boolean.
	 */
	@SerializedName("IsHacked")
	private String isHacked;

	/**
	 * Defaults to false until setFirstRun is called.
	 */
	@SerializedName("IsFirstRun")
	private boolean firstRun;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}

	public void setIsHacked(String isHacked) {
		this.isHacked = isHacked;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}
}
