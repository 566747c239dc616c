package com.w3i.common;

/**
 * Receives the raw result of a task (response body or resolved URL); null means the task failed.
 */
public interface OnTaskCompletedListener {
	/**
	 * Implementations must handle null, which means failure, not an empty body.
	 */
	public void onTaskCompleted(String result);
}
