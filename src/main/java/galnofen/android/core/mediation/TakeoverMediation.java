/*
 * Loads a full-screen takeover for one zone by trying plugins in the order the selector names
 * them. A plugin is asked to load only if it reports itself available for the zone and feature. If
 * it is not available, if it throws, or if it reports a load failure, the next plugin is tried.
 * Finish, dismiss and final failure are passed to the caller's listener through runOnHandler.
 */
package galnofen.android.core.mediation;

import android.app.Activity;

import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

public class TakeoverMediation extends Mediation<TakeoverPlugin> implements TakeoverListener {

	private final TakeoverListener listener;
	private final String zone;
	private final Activity activity;
	private static final Logger log = new Logger(TakeoverMediation.class);
	
	public TakeoverMediation(PluginManager pluginManager, Selector selector, String zone,
			TakeoverListener takeoverListener, Activity activity) {
		super(pluginManager, selector);
		this.listener = takeoverListener;
		this.activity = activity;
		this.zone = zone;
	}

	@Override
	protected void failedParentListener() {
		this.runOnHandler(new Runnable(){

			@Override
			public void run() {
				listener.didFailedToLoadTakeover();
			}});
	}

	@Override
	protected void callPlugin(TakeoverPlugin plugin, String feature) {
		try {
			// A missing feature is passed as "" to both the availability check and loadTakeover.
			final String feat = feature != null ? feature : "";
			// The mediation itself is passed as the plugin's listener, so the plugin's later
			// callbacks come back here.
			if(plugin.isAvailable(zone, feat)) plugin.loadTakeover(zone, feat, this, activity);
			else{
				log.d("not ava. %s : %s",zone,feat);
				this.retryNext();
			}
		} catch (Throwable e) {
			this.retryNext();
		}
	}

	@Override
	public void didFinishedLoadingTakeover() {
		this.runOnHandler(new Runnable(){
			@Override
			public void run() {
				try{
					// An exception from the caller's listener is caught and logged as a warning so
					// it does not escape the handler task.
					listener.didFinishedLoadingTakeover();
				}
				catch(Exception e){
					log.w(e);
				}
			}});
	}

	@Override
	public boolean shouldShowTakeover() {
		// Answered at once on the plugin's thread, without the handler, because the plugin needs
		// the result back.
		return listener.shouldShowTakeover();
	}

	@Override
	public void onDismissTakeover() {
		this.runOnHandler(new Runnable(){
			@Override
			public void run() {
				listener.onDismissTakeover();
			}});
	}


	@Override
	public void didFailedToLoadTakeover() {
		// A single plugin's failure is not passed on; the caller's listener hears of failure only
		// once no plugin is left.
		this.retryNext();
	}

}
