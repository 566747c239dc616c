/*
 * Tells every active pay-per-action plugin that an action is complete, passing the key set by
 * setPpaKey. Each plugin's call is queued on the shared thread pool, and execute moves on to the
 * next plugin without waiting.
 */
package galnofen.android.core.mediation;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.PpaPlugin;

public class PpaBoardcaster extends Mediation<PpaPlugin> {
	private ThreadPoolExecutor executor;
	private String ppaKey;
	public PpaBoardcaster(PluginManager pluginManager,ThreadPoolExecutor executor) {
		this(pluginManager, new BoardcastSelector<PpaPlugin>(pluginManager, PpaPlugin.class));
		this.executor = executor;
	}
	protected PpaBoardcaster(PluginManager pluginManager,Selector selector) {
		super(pluginManager, selector);
	}
	public void setPpaKey(String key){
		this.ppaKey = key;
	}
	@Override
	protected void callPlugin(final PpaPlugin plugin,String feature) {
		executor.execute(new Runnable(){
			@Override
			public void run() {
				// The key is read when the pooled task runs, and this task does not catch
				// exceptions thrown by the plugin.
				plugin.actionComplete(ppaKey);
			}});
		execute();
	}

	@Override
	protected void failedParentListener() {
	}

}
