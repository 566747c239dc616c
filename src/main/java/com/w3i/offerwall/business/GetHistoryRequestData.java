/*
 * Gson body for one page of offer history. The start and stop indexes pick the slice, and the sort
 * column and direction are integer codes.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Body of GetHistory.
 */
public class GetHistoryRequestData {

	@SerializedName("Session")
	private Session session;

	@SerializedName("OfferIndexStart")
	private int offerIndexStart;

	/**
	 * Each int defaults to 0, and nothing here checks the indexes against each other or against a
	 * range; they go out exactly as set.
	 */
	@SerializedName("OfferIndexStop")
	private int offerIndexStop;

	@SerializedName("SortColumn")
	private int sortColumn;

	@SerializedName("SortDirection")
	private int sortDirection;

	public void setSession(Session session) {
		this.session = session;
	}

	public void setOfferIndexStart(int offerIndexStart) {
		this.offerIndexStart = offerIndexStart;
	}

	public void setOfferIndexStop(int offerIndexStop) {
		this.offerIndexStop = offerIndexStop;
	}

	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}
}
