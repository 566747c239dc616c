package com.w3i.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.w3i.advertiser.NetworkConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;

/**
 * This class represents a single implementation of the IAsyncTaskManager for handling tasks using AsyncTask.
 * 
 */
public class AsyncTaskManager implements IAsyncTaskManager {
	// ================================================================================================================
	// | CONSTANTS |
	// ================================================================================================================

	private static final int DELAY_REQUESTS_TIME = 100;
	/**
	 * Message code used to retry the queue after OpenUDID_manager finishes initializing; checked
	 * only in this class's handler.
	 */
	private static final int MSG_DELAY_REQUESTS = 23;

	// ================================================================================================================
	// | PRIVATE MEMBERS |
	// ================================================================================================================

	private static AsyncTaskManager instance = null;
	private BaseAsyncTask task = null;
	/**
	 * Queue of requests waiting for the next batch; it is cleared only after a batch has been
	 * handed to a task, and set to null by release().
	 */
	private ArrayList<Request> requests = null;

	// ================================================================================================================
	// | CONSTRUCTORS |
	// ================================================================================================================

	/**
	 * Constructor.
	 */
	protected AsyncTaskManager() {
		requests = new ArrayList<Request>();
	}

	/**
	 * Generates an AsyncTaskManager instance if one doesn't exist.
	 * 
	 * @return AsyncTaskManager instance.
	 */
	public synchronized static AsyncTaskManager getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance; after
		// release() the next call builds a fresh one.
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}

	// ================================================================================================================
	// | IAsyncTaskManager INTERFACE |
	// ================================================================================================================

	@Override
	public void executeRequest(Request request) {
		try {
			if (request != null) {
				requests.add(request);
				executeTasks();
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing request");
			e.printStackTrace();
		}
	}

	@Override
	public void executeTasks() {
		try {
			if (!OpenUDID_manager.isInitialized()) {
				// Schedules another pass in DELAY_REQUESTS_TIME ms while OpenUDID_manager is not
				// initialized; the queue waits for it.
				handler.sendEmptyMessageDelayed(MSG_DELAY_REQUESTS, DELAY_REQUESTS_TIME);
				return;
			}
			// A batch starts only when the network is connected, the app is in the foreground, and
			// no batch is running. BaseAsyncTask.status is static, so one running batch blocks every
			// new batch.
			if (NetworkConnectionManager.getInstance().isConnected() && isApplicationInForeground()
					&& BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING) {
				task = new BaseAsyncTask(new HTTPServiceManager());
				// Copies the queue into an array because execute() takes varargs, and the queue is
				// cleared right after the hand-off.
				Request[] requestsToExecute = new Request[requests.size()];
				for (int i = 0; i < requests.size(); i++) {
					requestsToExecute[i] = requests.get(i);
				}
				// The listener calls executeTasks() again once this batch ends, so requests queued
				// while it ran are sent then.
				task.setOnTaskCompletedListener(onTaskCompleted);
				// Marked running here, so a request queued right after (e.g. behind CreateSession)
				// waits for this batch's replies.
				BaseAsyncTask.status = BaseAsyncTask.STATUS.RUNNING;
				task.execute(requestsToExecute);
				task = null;
				requests.clear();
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing task");
			e.printStackTrace();
		}
	}

	/**
	 * Skips the queue and the foreground and status checks; the request runs at once in its own
	 * task. A null request throws inside the try and is only logged.
	 */
	@Override
	public void executeImmediate(Request request) {
		try {
			if (NetworkConnectionManager.getInstance().isConnected()) {
				HTTPServiceManager manager;
				if (request.getHttpClient() != null) {
					manager = new HTTPServiceManager(request.getHttpClient());
				} else {
					manager = new HTTPServiceManager();
				}
				task = new BaseAsyncTask(manager);
				task.execute(request);
				task = null;
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing immediate task");
			e.printStackTrace();
		}
	}

	/**
	 * Checks to see if our app is currently in the foreground.
	 * 
	 * @return True if the application is in foreground, false otherwise.
	 */
	protected boolean isApplicationInForeground() {
		try {
			Context c = NetworkConnectionManager.getSdkContext();
			ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

			// getRunningAppProcesses() may return null, and then the app counts as not in the
			// foreground.
			if (processes != null) {
				// check if any foreground process belongs to our package
				String packageName = c.getPackageName();
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					// Only the process whose name equals the package name is matched, so secondary
					// processes with suffixed names never count.
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& process.processName.equals(packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while checking if the application is in foreground");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void release() {
		// The queue becomes null, so executeRequest() on this old instance afterward throws inside
		// its try and is only logged; the completion listener checks for null for the same reason.
		instance = null;
		requests = null;
	}

	// ================================================================================================================
	// | EVENT HANDLERS |
	// ================================================================================================================

	private OnBaseTaskCompletedListener onTaskCompleted = new OnBaseTaskCompletedListener() {
		// Runs on the UI thread after a batch ends and drains requests queued while that batch was
		// running.
		@Override
		public void taskCompleted(int completedTasks) {
			try {
				if (requests != null && requests.size() > 0) {
					executeTasks();
				}
			} catch (Exception e) {
				Log.e("AsyncTaskManager: Unexpected exception while completing task", e);
				e.printStackTrace();
			}
		}
	};

	// ================================================================================================================
	// | OTHER METHODS |
	// ================================================================================================================

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Retry pass scheduled while OpenUDID_manager was not yet initialized.
			case MSG_DELAY_REQUESTS:
				executeTasks();
				break;
			}
		}
	};
}
