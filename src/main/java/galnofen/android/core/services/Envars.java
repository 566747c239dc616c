package galnofen.android.core.services;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.TaskScheduler;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envars document: the bundled configuration with the last document fetched from the server
 * (method getEnvars, kept in the store) merged over it. init fetches it anew; listeners are told
 * when it changes.
 */
public class Envars implements ApiListener {

    private static final Logger log = new Logger(Envars.class);
    private static final String KEY_ENVARS = "envars";

    private final Store store;
    private final ApiManager apiManager;
    private final GalnofenContext context;
    /**
     * Starts as an empty object, so getEnvars never returns null, even before init.
     */
    private final AtomicReference<JSONObject> envars = new AtomicReference<JSONObject>(new JSONObject());
    /**
     * Copy-on-write, so listeners can be added while apiSuccess is iterating over them.
     */
    private final List<EnvarsListener> listeners = new CopyOnWriteArrayList<EnvarsListener>();

    public Envars(Store store, ApiManager apiManager, GalnofenContext context, TaskScheduler taskScheduler) {
        this.store = store;
        this.apiManager = apiManager;
        this.context = context;
    }

    /**
     * Seeds the document from the bundle and the store, then fetches it from the server.
     */
    public void init() throws GalnofenException {
        // The store holds the last fetched document. On a first run it is null and the bundle
        // alone is used.
        envars.set(merge((String) store.get(KEY_ENVARS, this)));
        // Asynchronous: the answer arrives later through apiSuccess or apiFailed, and the seeded
        // document serves until then.
        apiManager.Api().withMethod("getEnvars").withListeners(this).execute();
    }

    public JSONObject getEnvars() {
        return envars.get();
    }

    /**
     * @return the section under key, null when absent
     */
    public JSONObject getJson(String key) {
        // Also null when the value under key is not a JSON object.
        return envars.get().optJSONObject(key);
    }

    public void addListeners(EnvarsListener listener) {
        listeners.add(listener);
    }

    @Override
    public void apiSuccess(Api api) {
        String fetched = api.getApiResponse().getParams().toString();
        // The raw fetched text is saved, not the merged result, so the next start merges it over
        // whatever bundle that build ships.
        store.save(KEY_ENVARS, fetched, this);
        JSONObject json = merge(fetched);
        // getAndSet swaps in the new document atomically. Listeners hear only when its text
        // differs from the previous one, so an unchanged fetch notifies nobody.
        if (!json.toString().equals(envars.getAndSet(json).toString())) {
            for (EnvarsListener listener : listeners) {
                listener.onEnvarsChange();
            }
        }
    }

    @Override
    public void apiFailed(Api api, List<GalnofenException> exceptions) {
        // The document in use stays as seeded from the bundle and the store.
        log.w("Failed to fetch envars: %s", exceptions);
    }

    /**
     * @return the bundled configuration with the given document (if any) merged over it
     */
    private JSONObject merge(String document) {
        JSONObject json = new JSONObject();
        try {
            // If the bundle fails to parse, json stays empty and the document is not merged. If
            // only the document fails, json holds the bundle alone.
            if (context.getBundleConfiguration() != null) {
                json = new JSONObject(context.getBundleConfiguration());
            }
            if (document != null) {
                JsonHelper.mergeJSONObject(json, new JSONObject(document));
            }
        } catch (JSONException e) {
            log.e(e);
        }
        return json;
    }
}
