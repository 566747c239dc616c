package galnofen.android.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The command of an Api request and its params, kept as the objects the caller gave.
 */
public class ApiRequest {

    private String method;
    private final Params params = new Params();

    String getMethod() {
        return method;
    }

    void setMethod(String method) {
        this.method = method;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {

        private final Map<String, Object> params = new HashMap<String, Object>();

        public Map<String, Object> getParams() {
            return params;
        }
    }
}
