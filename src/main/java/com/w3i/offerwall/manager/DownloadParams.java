package com.w3i.offerwall.manager;

/**
 * Paging window of a list download; start and stop are inclusive indexes.
 */
public class DownloadParams {
	private final int start;
	private final int stop;

	/**
	 * Immutable; subclasses copy start and stop from another instance.
	 */
	public DownloadParams(int start, int stop) {
		this.start = start;
		this.stop = stop;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}
}
