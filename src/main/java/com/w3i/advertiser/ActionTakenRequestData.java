/*
 * Holds the values Gson writes into the ActionTaken JSON body, each under the key named by its
 * annotation.
 */
package com.w3i.advertiser;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

/**
 * Body of the ActionTaken call.
 */
public class ActionTakenRequestData {
	@SerializedName("ActionId")
	private int actionId;

	/**
	 * A string here, not a boolean; Device.isHackedAsString gives "true" or "false" in this form.
	 */
	@SerializedName("IsHacked")
	private String isHacked;

	@SerializedName("UDIDs")
	private UDIDs udids;

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setIsHacked(String isHacked) {
		this.isHacked = isHacked;
	}

	public void setUdids(UDIDs udids) {
		this.udids = udids;
	}
}
