package galnofen.android.core.api.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that runs Api requests, queueing them without bound.
 */
public class ApiThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * @param poolSize      number of threads that run requests
     * @param maxPoolSize   maximum number of threads
     * @param keepAliveTime how long threads above poolSize are kept idle
     * @param requestTime   not used: each try is bounded by the HTTP timeouts of Constants.API.HTTP
     * @param unit          the unit of keepAliveTime and requestTime
     */
    public ApiThreadPoolExecutor(int poolSize, int maxPoolSize, long keepAliveTime, long requestTime, TimeUnit unit) {
        super(poolSize, maxPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
    }
}
