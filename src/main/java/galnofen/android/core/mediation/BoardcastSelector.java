/*
 * A selector that returns the name of each active plugin exactly once. It takes a copy of the
 * plugin manager's active list when built and removes one plugin from the head on every call to
 * next.
 */
package galnofen.android.core.mediation;

import java.util.LinkedList;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;

public class BoardcastSelector<T extends Plugin> implements Selector {

	private final LinkedList<Plugin> plugins;
	@SuppressWarnings("unchecked")
	public BoardcastSelector(PluginManager pluginManager,Class<T> clz) {
		plugins = new LinkedList<Plugin>(pluginManager.getAllActivePlugin());
	}
	@Override
	public String next() {
		Plugin plug = null;
		// Once the list is empty, next returns null, which tells the mediation that the broadcast
		// is over.
		if(plugins != null && plugins.size()>0) plug = plugins.remove(0); 
		return plug == null ?null :plug.getName();
	}

}
