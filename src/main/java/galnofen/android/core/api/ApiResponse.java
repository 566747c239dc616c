package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * The server's answer to an Api request, or what stands for it when none came.
 */
public class ApiResponse {

    private final int statusCode;
    private final JSONObject body;
    private final boolean shouldRetry;

    /**
     * @param statusCode  the HTTP status, 0 when no answer came
     * @param body        the reply body, an empty object when there was none
     * @param shouldRetry whether trying again may succeed
     */
    ApiResponse(int statusCode, JSONObject body, boolean shouldRetry) {
        this.statusCode = statusCode;
        this.body = body;
        this.shouldRetry = shouldRetry;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the reply's params, an empty object when it has none
     */
    public JSONObject getParams() {
        JSONObject params = body.optJSONObject("params");
        return params == null ? new JSONObject() : params;
    }

    /**
     * @return the reply's error text, null when it has none
     */
    String getError() {
        return body.optString("error", null);
    }

    public boolean shouldRetry() {
        return shouldRetry;
    }

    boolean isSuccess() {
        return statusCode / 100 == 2;
    }
}
