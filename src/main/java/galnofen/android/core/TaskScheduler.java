package galnofen.android.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runnable scheduler, uses normal java Timer->TimerTask to schedule them or run them at a fixed rate in a thread pool executor.
 */
public class TaskScheduler extends Timer {

	/**
	 * Set the unit to seconds.
	 */
	private TimeUnit unit = TimeUnit.SECONDS;

	/**
	 * Thread pool executor
	 */
	private ThreadPoolExecutor executor;

	/**
	 * Instance of Task scheduler.
	 * 
	 * @param executor
	 */
	public TaskScheduler(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Scheduler which reschedules after every time period.
	 * 
	 * @param runnable
	 * @param time period
	 * @param threaded
	 */
	public void scheduleAtFixedRate(Runnable runnable, long time, boolean threaded) {
		// The first run starts immediately (delay 0), then repeats every time seconds; for example
		// time=30 gives a 30000 ms period.
		scheduleAtFixedRate(createTask(runnable, threaded), 0, unit.toMillis(time));
	}

	/**
	 * Schedule some task
	 * 
	 * @param runnable
	 * @param time
	 * @param threaded
	 */
	public void schedule(Runnable runnable, long time, boolean threaded) {
		// time is in seconds, so 5 schedules the task 5000 ms ahead.
		this.schedule(createTask(runnable, threaded), unit.toMillis(time));
	}

	/**
	 * factory method for timer tasks.
	 * 
	 * @param runnable
	 * @param threaded
	 * @return the timer task
	 */
	private TimerTask createTask(final Runnable runnable, final boolean threaded) {
		return new TimerTask() {

			@Override
			public void run() {
				// Threaded tasks are handed to the pool so slow work does not block the single
				// Timer thread; unthreaded ones run on that thread and delay every later task.
				if (threaded) {
					executor.execute(runnable);
				} else {
					runnable.run();
				}
			}
		};
	}
}
