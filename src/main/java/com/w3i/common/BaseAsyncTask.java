package com.w3i.common;

import android.os.AsyncTask;

/**
 * This class represents some basic asynchronous tasks that will be necessary.
 * 
 */
public class BaseAsyncTask extends AsyncTask<Request, BaseAsyncTask.PostProgressHolder, Integer> {

	/**
	 * Shared by all tasks. It is the gate AsyncTaskManager reads to allow only one batch at a
	 * time; PENDING means idle.
	 */
	public static STATUS status = STATUS.PENDING;

	// ================================================================================================================
	// | PRIVATE MEMBERS |
	// ================================================================================================================

	private IHTTPServiceManager restServiceManager = null;
	private OnBaseTaskCompletedListener listener = null;

	// ================================================================================================================
	// | CONSTRUCTORS |
	// ================================================================================================================

	/**
	 * Constructor.
	 */
	public BaseAsyncTask(IHTTPServiceManager pServiceManager) {
		restServiceManager = pServiceManager;
	}

	// ================================================================================================================
	// | AsyncTask METHODs |
	// ================================================================================================================

	@Override
	protected Integer doInBackground(Request... pRequests) {
		Request request;
		int completedTasks = 0;
		try {
			if (pRequests == null) {
				return completedTasks;
			}
			for (int i = 0; i < pRequests.length; i++) {
				request = pRequests[i];
				try {
					// Requests that refuse to run are reported at once with success false and a
					// null response, and are not counted as completed.
					if (request.shouldExecute()) {
						request.generateRequest();

						// LOG REQUEST
						Log.d(request.getRequestType() + " request URL -> " + request.getUrl());
						Log.d(request.getRequestType() + " request body -> " + request.getRequest());

						Response response = restServiceManager.execute(request);

						// LOG RESPONSE
						Log.d(request.getRequestType() + " response body -> " + response.getResponse());

						PostProgressHolder progress = new PostProgressHolder();
						progress.request = request;
						progress.response = response;
						int statusCode = response.getStatusCode();

						Log.d(request.getRequestType() + " request status -> " + response.getStatus());

						// Statuses 200 through 399 count as success, so redirects pass; the
						// negative internal codes from HTTPServiceManager count as failures.
						if (statusCode >= 200 && statusCode < 400) {
							++completedTasks;
							progress.success = true;
						} else {
							progress.success = false;
						}
						// mark task as completed
						publishProgress(progress);
					} else {
						// task cannot be executed, send cancelled message
						request.executeListener(false, null);
					}
				} catch (Exception e) {
					// Protocol, IO and other failures are reported per request, so one failing
					// request does not stop the rest of the batch.
					Log.d("BaseAsyncTask.doInBackground: " + request.getRequestType()
							+ " request failed. " + e.getClass().getSimpleName() + ".");
					e.printStackTrace();
					PostProgressHolder progress = new PostProgressHolder();
					progress.request = request;
					progress.success = false;
					progress.response = null;
					// mark task as completed
					publishProgress(progress);
				}
			}
		} catch (Exception e) {
			Log.d("BaseAsyncTask: Unexpected exception caught in doInBackground()");
			e.printStackTrace();
		}
		// Number of successful requests only.
		return completedTasks;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Reset on the UI thread before the listener runs, so the listener's executeTasks() can
		// start the next batch. Only a batch (the task with a listener) holds the status, which
		// AsyncTaskManager sets to RUNNING; an immediate task leaves it alone.
		if (listener != null) {
			status = STATUS.PENDING;
		}
		try {
			Log.d("BaseAsyncTask.onPostExecute(): " + result + " tasks executed succesfuly.");
			restServiceManager.release();
			restServiceManager = null;
			if (listener != null) {
				listener.taskCompleted(result);
				// Cleared after one use, so each task notifies its listener at most once.
				listener = null;
			}
		} catch (Exception e) {
			Log.d("BaseAsyncTask: Unexpected exception caught in onPostExecute()");
			e.printStackTrace();
		}
	}

	/**
	 * Sets the task completed listener.
	 * 
	 * @param listener
	 *            Listener.
	 */
	public void setOnTaskCompletedListener(OnBaseTaskCompletedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onProgressUpdate(PostProgressHolder... progress) {
		try {
			if (progress.length > 0) {
				PostProgressHolder holder = progress[0];
				// Request callbacks run on the UI thread. Only the first holder is handled, since
				// each publishProgress call sends exactly one.
				holder.request.executeListener(holder.success, holder.response);
			}
		} catch (Exception e) {
			Log.d("BaseAsyncTask: Unexpected exception caught in onProgressUpdate()");
			e.printStackTrace();
		}
	}

	// ================================================================================================================
	// | INTERNAL CLASSES |
	// ================================================================================================================

	class PostProgressHolder {
		Request request;
		Response response;
		boolean success = false;
	}

	public enum STATUS {
		PENDING, RUNNING
	}
}
