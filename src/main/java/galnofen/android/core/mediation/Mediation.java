package galnofen.android.core.mediation;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.util.Logger;

/**
 * Tries the selector's entries one after another until a plugin serves the call; when none is left
 * the parent listener hears of the failure. An entry naming an unknown plugin, or a plugin that is
 * not a T, is skipped.
 */
public abstract class Mediation<T extends Plugin> {
	private static final Logger log = new Logger(Mediation.class);
	protected final PluginManager pluginManager;
	protected final Selector selector;

	public Mediation(PluginManager pluginManager, Selector selector) {
		this.pluginManager = pluginManager;
		this.selector = selector;
	}

	public void execute() {
		String next = selector.next();
		if (next == null) failedParentListener();
		else callPlugin(next);
	}

	/**
	 * Resolves an entry "plugin" or "plugin:feature" and calls that plugin.
	 */
	@SuppressWarnings("unchecked")
	protected void callPlugin(String entry) {
		int split = entry.indexOf(':');
		String feature = split < 0 ? null : entry.substring(split + 1);
		T plugin;
		try {
			plugin = (T) pluginManager.getPlugin(split < 0 ? entry : entry.substring(0, split));
		} catch (GalnofenException e) {
			log.d(e);
			retryNext();
			return;
		}
		try {
			callPlugin(plugin, feature);
		} catch (ClassCastException e) {
			log.v("%s skipped: %s", entry, e);
			retryNext();
		}
	}

	protected abstract void callPlugin(T plugin, String feature);

	protected abstract void failedParentListener();

	/**
	 * Goes on with the next entry, on the calling thread.
	 */
	protected void retryNext() {
		execute();
	}

	protected void runOnHandler(Runnable runnable) {
		pluginManager.getPluginContext().getGalnofenServices().getCallbackHandler().post(runnable);
	}
}
