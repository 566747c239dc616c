package galnofen.android.core.api;

import java.util.List;

import galnofen.android.core.exception.GalnofenException;

/**
 * Told the outcome of an Api request, on the thread that ran it.
 */
public interface ApiListener {

    /**
     * The server answered 2xx; api.getApiResponse().getParams() holds the reply's params.
     */
    void apiSuccess(Api api);

    /**
     * The last try failed; api.getApiResponse() tells how, and exceptions holds the errors of the
     * last tries (at most Constants.API.HTTP.MAX_ERROR_HISTORY).
     */
    void apiFailed(Api api, List<GalnofenException> exceptions);
}
