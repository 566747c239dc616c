/*
 * Offers takeover ads configured in envars. Each "offeringItems" entry names a zone, and only the
 * entries whose zone the mediation manager can mediate make up the feed. showOffers hands the feed
 * to OffersProxy, which loads the zone directly when there is one entry, or shows a dialog of
 * titles and loads the chosen zone when there are several. The proxy sits between the mediation
 * manager and the caller's OffersListener: it forwards takeover results on the activity's UI
 * thread, asks for Credits messages when a takeover is dismissed, and passes message results
 * straight through. getOffers and isAvailable expose the same feed without showing anything.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import galnofen.android.core.Galnofen;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.mediation.MediationManager;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0")
public class OffersPlugin extends BasePlugin implements EnvarsListener, galnofen.android.core.plugin.interfaces.Plugin {

    private static Logger log = new Logger(OffersPlugin.class);
    private static final String KEY_OFFERINGITEMS = "offeringItems";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_MSG = "messages";
    private static final String KEY_ERRMSG = "errorMessage";
    
    public OffersPlugin(){
        super();
    }
    
    @Override
    public void init() {
        
    }
    
    @Override
    public void onEnvarsChange() {

    }
    
    public void showOffers(OffersListener offersListener,Activity activity){
        // The feed is rebuilt on every call, so it reflects the current envars and mediation
        // state.
        JSONArray feed = getFeed();
        OffersProxy proxy = new OffersProxy(getMessage(),
                feed, offersListener,activity,Galnofen.INSTANCE.getMediationManager());
        proxy.showOffers();
    }
    
    public JSONObject getOffers(){
        JSONObject object;
        try {
            // When getMessage returns null, org.json's put with a null value leaves the "messages"
            // key out.
            object = new JSONObject().put(KEY_MSG, getMessage()).
                    put(KEY_OFFERINGITEMS, getFeed());
        } catch (JSONException e) {
            // On a JSON error the caller gets an empty object rather than an exception.
            object = new JSONObject();
        }
        return object;
    }
    
    public JSONObject getMessage() {
        return getEnvars().optJSONObject(KEY_MSG);
    }
    
    public JSONArray getFeed(){
        JSONArray feed = new JSONArray();
        JSONArray offeringItem = getEnvars().optJSONArray(KEY_OFFERINGITEMS);
        // Envars without the "offeringItems" array give an empty feed.
        for (int i = 0; offeringItem != null && i < offeringItem.length(); i++) {
            JSONObject offer = offeringItem.optJSONObject(i);
            // A missing zone reads as "", and canMediateTakeover decides whether that entry stays.
            String zone = offer.optString(KEY_ZONE);
            if(Galnofen.INSTANCE.getMediationManager().canMediateTakeover(zone)){
                feed.put(offer);
            }
        }
        return feed;
    }
    
    public boolean isAvailable(String feature){
        // for now, doesn't care about which feature  
        return getFeed().length() > 0;
    }
    
    class OffersProxy implements OffersListener {

        private JSONObject message;
        private JSONArray feed;
        private OffersListener listener;
        private Activity activity;
        private MediationManager mediationManager;
        
        OffersProxy(JSONObject message,JSONArray feed, 
                OffersListener listener, Activity activity, 
                MediationManager manager) {
            this.message = message;
            this.feed = feed;
            this.listener = listener;
            this.activity = activity;
            this.mediationManager = manager;
        }
        
        /**
         * There are three cases: an empty feed reports failure, a single offer loads directly with
         * no dialog, and several offers show a picker.
         */
        public void showOffers(){
            if (feed.length() > 0) {
                if (feed.length() == 1) {
                    String zone = feed.optJSONObject(0).optString(KEY_ZONE);
                    try {
                        mediationManager.loadTakeover(zone, this,activity);
                    } catch (Exception e) {
                        log.d(e);
                        // A synchronous loadTakeover error is reported as a failed load, which
                        // reaches the listener on the UI thread.
                        didFailedToLoadTakeover();
                    }
                } else {
                    String[] items = new String[feed.length()];
                    for (int i = 0; i < feed.length(); i++) {
                        // Rows follow feed order, so the clicked index maps back to the same feed
                        // entry; a missing title gives an empty row.
                        items[i] = feed.optJSONObject(i).optString(KEY_TITLE, "");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The dialog title falls back to the literal "title" when there is no message
                    // object or it has no title.
                    builder.setTitle(message != null ? message.optString(KEY_TITLE, KEY_TITLE) : KEY_TITLE);
                    // Inside the anonymous click listener, "this" would be that listener, so the
                    // proxy is captured here to receive the takeover callbacks.
                    OffersProxy proxy = this;
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i){
                            activity.runOnUiThread(new Runnable() {
                                public void run () {
                                    String zone = feed.optJSONObject(i).optString(KEY_ZONE);
                                    try {
                                        mediationManager.loadTakeover(zone, proxy,activity);
                                    } catch (Exception e) {
                                        log.d(e);
                                        didFailedToLoadTakeover();
                                    }
                                }
                            });
                        }
                    });
                    
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling the picker goes straight to the caller's listener,
                            // without the Credits check that a dismissed takeover triggers.
                            listener.onDismissTakeover();
                        }
                    });

                    builder.create().show();

                }
            } else {
                didFailedToLoadTakeover();
            }
        }
        
        @Override
        public void didFinishedLoadingTakeover() {
            // Mediation callbacks may arrive on another thread, so every callback that may touch
            // UI is posted to the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.didFinishedLoadingTakeover();
                }
            });
        }

        @Override
        public boolean shouldShowTakeover() {
            // This is answered synchronously on the calling thread, not posted.
            return this.listener.shouldShowTakeover();
        }

        @Override
        public void onDismissTakeover() {
            // The proxy is passed as the listener, so the Credits results come back through
            // onMessagesReceived or onMessagesFailed below.
            mediationManager.checkMessages(this, MessageType.Credits);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onDismissTakeover();
                }
            });
        }

        @Override
        public void didFailedToLoadTakeover() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.didFailedToLoadTakeover();
                }
            });
        }

        @Override
        public void onMessagesReceived(List<Message> messages) {
            listener.onMessagesReceived(messages);
        }

        @Override
        public void onMessagesFailed(GalnofenException e) {
            listener.onMessagesFailed(e);
        }
        
    }
}
