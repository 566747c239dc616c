package com.w3i.common;

/**
 * Called when a batch of requests has ended, with the number of requests that succeeded.
 */
public interface OnBaseTaskCompletedListener {
	/**
	 * Counts successes only, so it can be zero and below the batch size.
	 */
	public void taskCompleted(int completedTasks);
}
