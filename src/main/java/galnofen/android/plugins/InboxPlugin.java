/*
 * Fetches inbox messages from the server through a "readMessages" API call and hands the parsed
 * Message objects to the caller's listener. A shared config map holds the "limit" parameter, which
 * onEnvarsChange sets and init calls once. Each request copies that map and adds the requested
 * message types. The reply goes to an inner proxy that builds a Message from each JSON entry
 * through Factory, skips entries it cannot build, and reports failures to the same listener.
 */
package galnofen.android.plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.Factory;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class InboxPlugin extends BasePlugin implements MessagesPlugin, EnvarsListener,
        galnofen.android.core.plugin.interfaces.Plugin {

    private static Logger log = new Logger(InboxPlugin.class);
    /**
     * Default page size, used when envars "limit" is missing, zero or negative.
     */
    private static final int msgLimit = 5;
    /**
     * The reference is never replaced in this class; onEnvarsChange writes into the one map it
     * holds.
     */
    private AtomicReference<HashMap<String,Object>> basicConf;
    private static final String paramKey = "messages";

    public InboxPlugin(){
        super();
        basicConf = new AtomicReference<HashMap<String, Object>>(new HashMap<String, Object>());
    }

    @Override
    public void init() {
        onEnvarsChange();
    }

    @Override
    public void checkMessages(MessagesListener listener, MessageType...types) {
        LinkedList<String> typeList = new LinkedList<String>();
        for (MessageType type : types) {
            typeList.add(type.toString());
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Copying into a fresh map keeps the per-call "types" entry out of the shared config.
        params.putAll(basicConf.get());
        params.put("types", typeList);

        // The proxy turns the raw Api reply into a Message list for the caller's listener.
        Api api = Api().withMethod("readMessages").withParams(params)
                .withListeners(new CheckInboxProxy(listener));
        try {
            api.execute();
        } catch (GalnofenException e) {
           listener.onMessagesFailed(e);
        }
    }

    @Override
    public void onEnvarsChange() {
        // optInt yields 0 when the key is absent or not numeric, so an absent limit becomes 5,
        // while a limit of 12 is kept.
        int limit = getEnvars().optInt("limit");
        if (limit <= 0) {
            limit = msgLimit;
        }
        basicConf.get().put("limit", limit);
    }

    class CheckInboxProxy implements ApiListener {

        MessagesListener listener;

        CheckInboxProxy(MessagesListener listener) {
            this.listener = listener;
        }

        @Override
        public void apiSuccess(Api api) {
            ArrayList<Message> msgs = new ArrayList<Message>();
            JSONArray jsonMsgs = api.getApiResponse().getParams().optJSONArray(paramKey);
            // A reply without the messages array is an empty inbox.
            for (int i = 0; jsonMsgs != null && i < jsonMsgs.length(); i++) {
                JSONObject jsonMsg = jsonMsgs.optJSONObject(i);
                try {
                    // Entries the factory returns as null are dropped, and a factory exception is
                    // logged at debug, so one bad entry does not fail the whole batch.
                    Message msg = Factory.getMessage(getName(), jsonMsg);
                    if (msg != null){
                        msgs.add(msg);
                    }
                } catch (GalnofenException e) {
                    log.d(e);
                }
            }
            listener.onMessagesReceived(msgs);
        }

        @Override
        public void apiFailed(Api api, List<GalnofenException> e) {
            // The specific error list is not passed on; the listener always gets one generic
            // exception.
            listener.onMessagesFailed(new GalnofenException("inbox failed"));
        }

    }
}
