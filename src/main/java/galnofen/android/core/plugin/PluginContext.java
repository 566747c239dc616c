/*
 * Bundles the SDK context and services. PluginManager builds one of these and hands it through
 * setup to every plugin it loads, so all plugins share the same instances.
 */
package galnofen.android.core.plugin;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;

/**
 * What plugins and mediation reach the SDK through.
 */
public class PluginContext {
	private final GalnofenContext galnofenContext;
	private final GalnofenServices galnofenServices;

	public PluginContext(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
		this.galnofenContext = galnofenContext;
		this.galnofenServices = galnofenServices;
	}

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public GalnofenServices getGalnofenServices() {
		return galnofenServices;
	}

	/**
	 * A shortcut to the services' pool, so callers need not go through getGalnofenServices.
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return galnofenServices.getThreadPoolExecutor();
	}
}
