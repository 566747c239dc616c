package com.w3i.common;

/**
 * This class represents a common interface implementation for handling Request operations.
 * 
 */
public interface IAsyncTaskManager {
	/**
	 * Queues the specified request and executes the pending tasks if possible.
	 * 
	 * @param request
	 *            Request to execute.
	 */
	public void executeRequest(Request request);

	/**
	 * Executes the queued tasks that can be executed.
	 */
	public void executeTasks();

	/**
	 * Executes the request right away, without queueing it.
	 * 
	 * @param request
	 *            Request to execute.
	 */
	public void executeImmediate(Request request);

	/**
	 * Releases the IAsyncTaskManager instance for garbage collection.
	 */
	public void release();

}
