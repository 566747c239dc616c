/*
 * Collects method, params, listeners and tags in one Api object, then run sends its ApiRequest
 * through ApiManager in a loop. Each failed try adds its exception to a bounded history and
 * replaces apiResponse. That response's shouldRetry, together with the tries left or infinite
 * retry, decides whether to sleep and try again. The listeners are called once, with success or
 * with the error history, on whichever thread ran the loop.
 */
package galnofen.android.core.api;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import galnofen.android.core.Constants;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * A request to the server, built fluently (each with-method changes this request and returns it)
 * and then executed: on the API pool unless usingAsync(false). A try that fails with an IO error
 * or a 5xx answer is repeated after the retry interval while tries are left; the listeners are
 * then told the outcome.
 */
public class Api implements Runnable {

    private static final Logger log = new Logger(Api.class);

    private final ApiManager manager;
    private final ApiRequest apiRequest = new ApiRequest();
    /**
     * Volatile because run may fill it on a pool thread while the caller reads it through
     * getApiResponse.
     */
    private volatile ApiResponse apiResponse;
    private final List<ApiListener> listeners = new LinkedList<ApiListener>();
    /**
     * Tags are never sent; they travel with the request so listeners can read them back with
     * getTag.
     */
    private final Map<String, Object> tags = new HashMap<String, Object>();
    private int retryCount = Constants.API.HTTP.DEFAULT_RETEY_TIMES;
    private long retryInterval = Constants.API.HTTP.DEFAULT_RETEY_INTERVAL_MILLIS;
    private boolean infiniteRetry = false;
    private boolean async = true;

    Api(ApiManager manager) {
        this.manager = manager;
    }

    public Api withMethod(String method) {
        apiRequest.setMethod(method);
        return this;
    }

    public Api withListeners(ApiListener... apiListeners) {
        listeners.addAll(Arrays.asList(apiListeners));
        return this;
    }

    public Api withParams(String key, Object value) {
        apiRequest.getParams().getParams().put(key, value);
        return this;
    }

    public Api withParams(Map<String, ?> params) {
        apiRequest.getParams().getParams().putAll(params);
        return this;
    }

    public Api withTag(String key, Object value) {
        tags.put(key, value);
        return this;
    }

    public Object getTag(String key) {
        return tags.get(key);
    }

    public Api withRetryInterval(long millis) {
        retryInterval = millis;
        return this;
    }

    public Api withInfiniteRetry() {
        infiniteRetry = true;
        return this;
    }

    /**
     * @param count the number of tries; the first try is always made, so 0 or 1 means no retry
     */
    public Api withRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public Api usingAsync(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * @throws GalnofenException when no method is set or the API pool is stopped
     */
    public void execute() throws GalnofenException {
        // Checked before scheduling, so this error reaches the caller directly rather than a pool
        // thread.
        if (apiRequest.getMethod() == null) {
            throw new GalnofenException("Api method is not set");
        }
        if (async) {
            try {
                // Queued on the manager's pool, so execute returns at once and the outcome arrives
                // only through the listeners.
                manager.getExecutor().execute(this);
            } catch (RejectedExecutionException e) {
                throw new GalnofenException(e);
            }
        } else {
            // Runs on the calling thread, so the listeners are called before execute returns.
            run();
        }
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    public ApiRequest getApiRequest() {
        return apiRequest;
    }

    @Override
    public void run() {
        LinkedList<GalnofenException> exceptions = new LinkedList<GalnofenException>();
        // Each failed try lowers this by DEFAULT_RETRY_DECREMENT, and the loop stops once it
        // reaches zero or below unless infiniteRetry is set.
        int triesLeft = retryCount;
        while (true) {
            GalnofenException exception;
            try {
                apiResponse = manager.send(apiRequest);
                if (apiResponse.isSuccess()) {
                    for (ApiListener listener : listeners) {
                        listener.apiSuccess(this);
                    }
                    // Success returns here, so the failure notice after the loop is reached only
                    // when the last try failed.
                    return;
                }
                // A non-success reply is kept in apiResponse, so its own shouldRetry decides, and
                // it becomes an exception carrying the status and the error.
                exception = new GalnofenException("HTTP " + apiResponse.getStatusCode() + ": " + apiResponse.getError());
            } catch (IOException e) {
                // An IO failure leaves no reply, so a status-0 response is made with true as its
                // last argument, while the GalnofenException case below passes false.
                apiResponse = new ApiResponse(0, new JSONObject(), true);
                exception = new GalnofenException(e);
            } catch (GalnofenException e) {
                apiResponse = new ApiResponse(0, new JSONObject(), false);
                exception = e;
            }
            log.d("Api %s failed: %s", apiRequest.getMethod(), exception);
            exceptions.add(exception);
            // Keeps only the newest MAX_ERROR_HISTORY errors by dropping the oldest.
            if (exceptions.size() > Constants.API.HTTP.MAX_ERROR_HISTORY) {
                exceptions.removeFirst();
            }
            triesLeft -= Constants.API.HTTP.DEFAULT_RETRY_DECREMENT;
            // A failure that should not be retried ends the loop at once, even with infinite
            // retry.
            if (!apiResponse.shouldRetry() || (!infiniteRetry && triesLeft <= 0)) {
                break;
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // An interrupt stops the retries and goes straight to telling the listeners of the
                // failure.
                break;
            }
        }
        for (ApiListener listener : listeners) {
            listener.apiFailed(this, exceptions);
        }
    }
}
