package com.w3i.offerwall.manager;

/**
 * Paging window of the history download, with its fixed sort column and direction.
 */
public class HistoryDownloadParams extends DownloadParams {
	/**
	 * Both always 0, so callers cannot change the history order.
	 */
	private static final int SORT_COLUMN = 0;
	private static final int SORT_ORDER = 0;

	public HistoryDownloadParams(DownloadParams params) {
		super(params.getStart(), params.getStop());
	}

	public int getSortColumn() {
		return SORT_COLUMN;
	}

	public int getSortOrder() {
		return SORT_ORDER;
	}
}
