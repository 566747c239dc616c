package com.w3i.offerwall.enums;

/**
 * Order of the offer list; the value is sent as the SortColumn of GetQualifiedOffers.
 */
public enum SortOrder {
	/**
	 * These numbers go to the server, so they must not be renumbered.
	 */
	NAME(0), PRICE(1), CURRENCY(2);

	private final int value;

	private SortOrder(int value) {
		this.value = value;
	}

	public int getSortOrderValue() {
		return value;
	}
}
