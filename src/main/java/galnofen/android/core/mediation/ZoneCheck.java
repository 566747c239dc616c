/*
 * Checks synchronously whether any takeover plugin in the zone's order reports itself available.
 * canMediate runs execute, which walks the plugins until one says yes or none are left, and then
 * returns the flag.
 */
package galnofen.android.core.mediation;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;

public class ZoneCheck extends Mediation<TakeoverPlugin> {

	boolean canMediate;
	private final String zone;

	protected ZoneCheck(PluginManager pluginManager, String zone,Selector selector) {
		super(pluginManager, selector);
		this.zone = zone;
	}

	@Override
	public void execute(){
		final String plugin = selector.next();
		if(plugin ==null) this.failedParentListener();
		else{
			try{
				// Only ClassCastException is caught, so any other exception from a plugin escapes
				// to the caller, and canMediateTakeover logs it and returns false.
				callPlugin(plugin);
			}
			catch(ClassCastException e){
				this.retryNext();
			}
		}
	}

	@Override
	protected void callPlugin(TakeoverPlugin plugin, String feature) {
		if(plugin != null){
			// Unlike TakeoverMediation, the feature is passed on unchanged and may be null. The
			// first available plugin ends the walk.
			if(plugin.isAvailable(zone, feature)){
				canMediate = true;
			}
			else this.retryNext();
		}
	}

	@Override
	protected void failedParentListener() {
		canMediate = false;
	}
	
	protected boolean canMediate(){
		execute();
		return canMediate;
	}
	@Override
	protected void retryNext(){
		// Calls execute directly, so the next plugin is checked on the same thread before
		// canMediate returns.
		this.execute();
	}
}
