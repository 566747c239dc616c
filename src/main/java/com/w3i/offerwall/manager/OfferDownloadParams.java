package com.w3i.offerwall.manager;

import com.w3i.offerwall.enums.SortOrder;

/**
 * Paging window of the offer download and the order asked for.
 */
public class OfferDownloadParams extends DownloadParams {
	private final SortOrder sortDirection;

	/**
	 * Only start and stop are copied; params itself is not kept.
	 */
	public OfferDownloadParams(DownloadParams params, SortOrder sortDirection) {
		super(params.getStart(), params.getStop());
		this.sortDirection = sortDirection;
	}

	public SortOrder getSortDirection() {
		return sortDirection;
	}
}
