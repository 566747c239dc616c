/*
 * Records completed pay-per-action events and reports them to the server in batches.
 * actionComplete maps a key to a code through envars "ppa" then "mappings", saves the code in the
 * store under a fresh secure UUID, and tries to send at once; init also schedules the same send on
 * the task scheduler. sendActionToServer collects stored entries that are not already in flight,
 * up to the log size, marks them in inProgress and calls "reportActions" asynchronously with no
 * retries. The API callbacks clear those marks and delete from the store the entries that were
 * accepted or must not be retried, leaving the rest for a later pass; both steps lock on the
 * plugin.
 */
package galnofen.android.plugins;

import java.util.HashMap;
import java.util.List;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TaskScheduler;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class PpaPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.PpaPlugin,
        galnofen.android.core.plugin.interfaces.Plugin, ApiListener {

    final private String KEY_PPAACTIONS = "ppakeys";
    private static Logger log = new Logger(PpaPlugin.class);
    private final String KEY_API_PARAMS_ACTIONS = "actions";
    private final String KEY_API_PARAMS_ACTIONID = "actionId";
    private final String KEY_API_PARAMS_ID = "id";
    private final String KEY_ENVARS_LOGSIZE = "logSize";
    /**
     * Batch size used when envars has no "logSize" at all.
     */
    private final int DEFAULTLOGSIZE = 20;
    private TaskScheduler scheduler;
    /**
     * Maps each store key (a generated UUID) to its code while a request for it is pending;
     * created in init.
     */
    private HashMap<String, String> inProgress;
    
    @Override
    public void init() {
        inProgress = new HashMap<String, String>();
        scheduler = Galnofen.INSTANCE.getTaskScheduler();
        // The periodic send logs its exceptions instead of throwing them out of run.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    sendActionToServer();
                } catch (GalnofenException e) {
                    log.e(e);
                }
            }
        }, 15L, true);
    }
    
    @Override
    public void actionComplete(String key) {
        // An unmapped key stores nothing but still triggers a send of earlier pending entries.
        String ppaCode= getPpaCodes(key);
        if (ppaCode != null) {
            createActionComplete(ppaCode);
        }
        try {
            sendActionToServer();
        } catch (GalnofenException e) {
            log.e(e);
        }
    }
    
    /**
     * For envars {"ppa":{"mappings":{"level5":"abc"}}}, getPpaCodes("level5") returns "abc"; a
     * missing level at any step gives null.
     */
    private String getPpaCodes(String key) {
        String code= null;
        JSONObject ppa= getEnvars().optJSONObject("ppa");
        if (ppa!= null) {
            JSONObject mappings= ppa.optJSONObject("mappings");
            if (mappings != null) {
                code= mappings.optString(key, null);
            }
        }
        return code;
    }
    
    private List<String> getKeys() {
        return allKeysFromStore();
    }
    
    private List<String> allKeysFromStore() {
        return Galnofen.INSTANCE.getStore().getKeys(this);
    }
    
    private String createActionComplete(String actionKey) {
        // The UUID is the store key and is sent as "id"; the mapped code is the stored value and
        // is sent as "actionId".
        String generatedActionId = UUIDGenerator.generateSecureUUID();
        save(generatedActionId, actionKey);
        return generatedActionId;
    }
    
    private void sendActionToServer() throws GalnofenException {
        synchronized (this) {
            if (getKeys().size() > 0) {
                int maxLength = getLogSize();
                final JSONArray actions = new JSONArray();
                final List<String> allKeys = getKeys();
                for (String key : allKeys) {
                    // Skipping entries already in flight keeps each entry in at most one pending
                    // request at a time.
                    if (!inProgress.containsKey(key) || inProgress.get(key) == null) {
                        String actionId = getValue(key);
                        // Marking happens inside the lock, so a scheduled pass and an
                        // actionComplete pass cannot both pick up the same entry.
                        inProgress.put(key, actionId);
                        JSONObject json = new JSONObject();
                        try {
                            json.put(KEY_API_PARAMS_ID, key);
                            json.put(KEY_API_PARAMS_ACTIONID, actionId);
                            actions.put(json);
                        } catch (JSONException e) {
                            log.d(e);
                        }
                    }
                    // With logSize 20 and 30 free entries, the first 20 in store order are sent
                    // and the rest wait for the next pass.
                    if (actions.length() >= maxLength) {
                        break;
                    }
                }
                // When every pending entry is already in flight, no request is made.
                if (actions.length() > 0) {
                    log.i("GalnofenPPA is trying to send actions to server %s\nall pending actions count: %d", actions, allKeys.size());
                    Api()
                    .withMethod("reportActions")
                    .withParams(KEY_API_PARAMS_ACTIONS, actions)
                    .withRetryCount(0)
                    .withListeners(this)
                    .usingAsync(true)
                    .execute();
                }
            }
        }
    }
    
    private String getValue(String key) {
        // Both a null key and a store error return null, which hasAction reads as "no such
        // action".
        if (key == null) {
            log.e(new GalnofenException("Value or key cannot be null"));
        } else {
            try {
                return (String) Galnofen.INSTANCE.getStore().get(key, this);
            } catch (GalnofenException e) {
                log.e(e);
            }
        }
        return null;
    }
    
    public boolean hasAction(String actionId) {
        return getValue(actionId) != null;
    }
    
    @Override
    public void apiSuccess(Api api) {
        // Only the entries listed in the server's reply are cleared and deleted.
        JSONArray actions = api.getApiResponse().getParams().optJSONArray(KEY_API_PARAMS_ACTIONS);
        removeActions(actions, true);
    }
    
    @Override
    public void apiFailed(Api api, List<GalnofenException> e) {
        // On failure the batch is read back from the request, since the response may be missing.
        JSONArray actions = (JSONArray) api.getApiRequest().getParams().getParams().get(KEY_API_PARAMS_ACTIONS);
        boolean shouldRemove = false;
        // With no response the entries are kept for resending; with a response, they are deleted
        // unless it says to retry.
        if (api.getApiResponse() != null) {
            if (!api.getApiResponse().shouldRetry()) {
                shouldRemove = true;
            } else {
                shouldRemove = false;
            }
        }
        removeActions(actions, shouldRemove);
    }
    
    private void removeActions(JSONArray actions, boolean shouldRemove) {
        synchronized (this) {
            for (int i = 0; i < actions.length(); i++) {
                // An element that cannot be read stays an empty object, and optString then gives
                // "" rather than null.
                JSONObject action = new JSONObject();
                try {
                    action = (JSONObject) actions.get(i);
                } catch (JSONException e) {
                    log.d(e);
                }
                String theId = action.optString(KEY_API_PARAMS_ID);
                if (theId != null) {
                    if (inProgress.containsKey(theId)) {
                        inProgress.remove(theId);
                    }
                    if (shouldRemove) {
                        remove(theId);
                    }
                }
            }
        }
    }
    
    private int getLogSize() {
        int length;
        // An absent key gives 20; a value of 0, a negative value or a non-numeric value (optInt
        // gives 0) becomes 1.
        if (!getEnvars().has(KEY_ENVARS_LOGSIZE)) {
            length= DEFAULTLOGSIZE;
        } else {
            length= getEnvars().optInt(KEY_ENVARS_LOGSIZE);
            if (length <= 0) {
                length= 1;
            }
        }
        return length;
    }
    
}
