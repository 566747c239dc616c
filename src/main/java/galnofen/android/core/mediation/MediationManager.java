/*
 * Entry point for ad, takeover, message, analytics, pay-per-action and lifecycle requests. It
 * keeps the "mediation" JSON from the environment variables and reads the order of plugins for
 * each zone from it. Each request builds a new mediation or broadcaster object and starts it. Bad
 * arguments and exceptions are caught and logged; where the request has a listener, the listener
 * is told of the failure straight away on the calling thread.
 */
package galnofen.android.core.mediation;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.messages.MessageRequest;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class MediationManager implements EnvarsListener{
	/**
	 * Held in an AtomicReference so that an environment change swaps in the whole configuration at
	 * once while other threads read it. It starts as an empty object, so reads never get null.
	 */
	private AtomicReference<JSONObject> conf = new AtomicReference<JSONObject>(new JSONObject());
	private Envars envars;
	private PluginManager pluginManager;
	private static final Logger log = new Logger(MediationManager.class);
	public MediationManager(PluginManager pluginManager,Envars envars){
		this.envars = envars;
		this.pluginManager = pluginManager;
		envars.addListeners(this);
		// Registers for changes first, then loads once, so the configuration is filled in before
		// any request is made.
		onEnvarsChange();
	}
	
	/**
	 * Looks up conf[type][zone], for example type "ads" and zone "home" gives conf.ads.home. If
	 * the type or the zone is missing, or is not an object, it returns a new empty object.
	 */
	public JSONObject getMediationConfig(String type,String zone){
		JSONObject zones = conf.get().optJSONObject(type);
		JSONObject obj = null;
		if(zones != null) obj = zones.optJSONObject(zone);
		return obj == null? new JSONObject() : obj;
	}


	@Override
	public void onEnvarsChange() {
		JSONObject json = envars.getJson("mediation");
		// A missing "mediation" entry becomes an empty object, so every zone lookup falls back to
		// an empty config.
		conf.set(json == null?new JSONObject(): json);
	}
		
	public void loadTakeover(String zone, TakeoverListener takeoverListener,Activity activity) {
		try{
			if(activity == null) throw new GalnofenException("activity null");
			if(takeoverListener == null) throw new GalnofenException("adlistener null");
			if(zone == null) throw new GalnofenException("zone null");
			// The takeover order for the zone comes from the "takeovers" section of the
			// configuration.
			TakeoverMediation mediation = new TakeoverMediation(pluginManager, getSelector("takeovers" ,zone), zone, takeoverListener, activity);
			mediation.execute();
		}
		catch(Exception e){
			log.d(e);
			// Failures to start are reported to the listener at once on the calling thread, not
			// through a handler.
			if(takeoverListener != null) takeoverListener.didFailedToLoadTakeover();
		}
	}
	
	/**
	 * load a mediated ad for the zone
	 * @param size
	 * @param zone
	 * @param listener
	 * @param activity
	 */
	public void loadAd(BannerSize size, String zone,AdListener listener,Activity activity) {
		try{
			if(activity == null) throw new GalnofenException("activity null");
			if(listener == null) throw new GalnofenException("adlistener null");
			if(zone == null) throw new GalnofenException("zone null");
			// The ad order for the zone comes from the "ads" section, and the size is given to
			// each plugin as it is tried.
			AdMediation mediation = new AdMediation(pluginManager, getSelector("ads",zone), size, zone, listener, activity);
			mediation.execute();
		}
		catch(Exception e){
			log.d(e);
			// The exception text goes to the listener, for example "zone null" when no zone was
			// given.
			if(listener != null) listener.onBannerFailed(e.getMessage());
		}
	}
	/**
	 * request message
	 * @param listener
	 */
	public void checkMessages(MessagesListener listener,MessageType... type) {
		try{
			if(listener == null) throw new GalnofenException("Messagelistener null");
			// A call with no message types is refused before any request is built.
			if(type == null || type.length<1) throw new GalnofenException("message types not specify");
			MessageRequest request = new MessageRequest(pluginManager.getPluginContext().getGalnofenServices(),pluginManager.getPluginContext().getGalnofenContext(),listener,type);
			request.start();
		}
		catch(Exception e){
			log.d(e);
			if(listener != null) listener.onMessagesFailed(new GalnofenException(e));
		}
	}
	
	public void logEvent(String eventName, Map<String,String> parameter){
		try{
			AnalyticsBoardcaster ana = new AnalyticsBoardcaster(this.pluginManager, pluginManager.getPluginContext().getThreadPoolExecutor());
			// A null or empty name throws here and is only logged, so nothing is sent to any
			// plugin.
			ana.setEventName(eventName);
			ana.setParam(parameter);
			ana.execute();
		}
		catch(Exception e){
			log.d(e);
		}
	}
	public void logEvent(String eventName){
		// Sends the event with an empty parameter map rather than null.
		logEvent(eventName, new HashMap<String, String>());
	}
	
	public void logSession(Context ctx, boolean isStart){
		try{
			AnalyticsBoardcaster ana = new AnalyticsBoardcaster(this.pluginManager, pluginManager.getPluginContext().getThreadPoolExecutor());
			ana.setContext(ctx);
			// Only one of the two flags is ever set, so the broadcaster sends either a session
			// start or a session end.
			if(isStart){
				ana.setStartEvent(true);
			}
			else{
				ana.setEndEvent(true);
			}
			ana.execute();
		}
		catch(Exception e){
			log.d(e);
		}
	}
	
	public void actionComplete(String actionKey){
		try{
			PpaBoardcaster ppa = new PpaBoardcaster(this.pluginManager, this.pluginManager.getPluginContext().getThreadPoolExecutor());
			ppa.setPpaKey(actionKey);
			ppa.execute();
		}
		catch(Exception e){
			log.d(e);
		}
	}
	
	public void boardcastActivityLifecycle(Lifecycle cycle,LifecycleParams params){
		try{
			LifecycleBoardcaster lifeCycle = new LifecycleBoardcaster(pluginManager, pluginManager.getPluginContext().getThreadPoolExecutor(), cycle, params);
			lifeCycle.execute();
		}
		catch(Exception e){
			log.d(e);
		}
	}

	public boolean canMediateTakeover(String zone){
		boolean canMediate = false;
		try{
			if(zone == null) throw new GalnofenException("zone null");
			ZoneCheck mediation = new ZoneCheck(pluginManager,zone,getSelector("takeovers",zone));
			// Runs every check synchronously and returns false if the zone is null or any
			// exception is thrown.
			canMediate = mediation.canMediate();
		}
		catch(Exception e){
			log.d(e);
		}
		return canMediate;
	}
	
	private LegacySelector getSelector(String type,String zone) throws GalnofenException{
		// Both ad and takeover mediations read their plugin order through this one lookup.
		return new LegacySelector(getMediationConfig(type,zone));
	}
}
