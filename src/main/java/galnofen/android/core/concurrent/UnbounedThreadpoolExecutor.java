package galnofen.android.core.concurrent;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A UnbounedThreadPoolExecutor will have potentially unbounded queue size but
 * with a fixed number of threads to perform the work
 */
public class UnbounedThreadpoolExecutor extends ThreadPoolExecutor implements RejectedExecutionHandler {
    /**
     * The rejected list is static and shared by every executor instance; it is used only while
     * holding its lock.
     */
    private static final AtomicReference<ArrayList<Runnable>> rejectedList = new AtomicReference<ArrayList<Runnable>>(new ArrayList<Runnable>());
    /**
     * Constructor
     *
     * @param poolSize number of thread to execute the work
     * @param maxPoolSize maximum number of threads
     * @param keepAliveTime time to keep resource run
     * @param keepAliveTimeUnit the time unit of time specified in keepAliveTime
     */
    public UnbounedThreadpoolExecutor(int poolSize, int maxPoolSize, long keepAliveTime, TimeUnit keepAliveTimeUnit) {
        // An unbounded LinkedBlockingQueue means threads beyond poolSize are never created, so
        // maxPoolSize has no effect and rejection happens only after shutdown.
        super(poolSize, maxPoolSize, keepAliveTime,keepAliveTimeUnit, new LinkedBlockingQueue<Runnable>());
        setRejectedExecutionHandler(this);
        prestartCoreThread();
    }

    @Override
    public void execute(Runnable command) {
        // Replays each task rejected so far once, oldest first; one rejected again goes back on the list.
        synchronized (rejectedList) {
            for (int n = rejectedList.get().size(); n > 0; n--) {
                super.execute(rejectedList.get().remove(0));
            }
        }
        super.execute(command);
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // A rejected task is kept and resubmitted on the next execute call, not dropped.
        synchronized (rejectedList) {
            rejectedList.get().add(runnable);
        }
    }
}
