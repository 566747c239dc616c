/*
 * Sends one activity lifecycle event to every active plugin in turn. execute takes the next plugin
 * name, logs the event and the plugin, and calls callPlugin. callPlugin runs the matching plugin
 * method and then calls execute again, until the selector returns null. With threaded left false,
 * as boardcastActivityLifecycle leaves it, each plugin runs at once on the calling thread.
 */
package galnofen.android.core.mediation;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.mediation.lifecycle.ActivityResultLifecycleParams;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.util.Logger;

public class LifecycleBoardcaster extends Mediation<Plugin> {
	private final LifecycleParams params;
	protected final ThreadPoolExecutor executor;
	private final Lifecycle cycle;
	private static final Logger log = new Logger(LifecycleBoardcaster.class);
	private boolean threaded = false;
	public LifecycleBoardcaster(PluginManager pluginManager,ThreadPoolExecutor executor,Lifecycle cycle,LifecycleParams params) {
		super(pluginManager, new BoardcastSelector<Plugin>(pluginManager,Plugin.class));
		this.executor = executor;
		this.cycle = cycle;
		this.params = params;
	}
	
	public void setThreaded(boolean th){
		this.threaded = th;
	}
	@Override
	public void execute(){
		final String plugin = selector.next();
		log.v(cycle.toString() + " for:" + plugin);
		// Running out of plugins is the normal end of the loop, and failedParentListener does
		// nothing here.
		if(plugin ==null) this.failedParentListener();
		else{
			try{
				callPlugin(plugin);
			}
			catch(Throwable e){
				this.retryNext();
			}
		}
	}

	@Override
	protected void callPlugin(final Plugin plugin, String feature) {
		Runnable task = new Runnable(){
			@Override
			public void run() {
				switch(cycle){
					case onStart:
						plugin.onStart(params.getActivity());
						break;
					case onStop:
						plugin.onStop(params.getActivity());
						break;
					case onCreate:
						plugin.onCreate(params.getActivity());
						break;
					case onPause:
						plugin.onPause(params.getActivity());
						break;
					case onResume:
						plugin.onResume(params.getActivity());
						break;
					case onDestroy:
						plugin.onDestroy(params.getActivity());
						break;
					case onRestart:
						plugin.onRestart(params.getActivity());
						break;
					case onActivityResult:
						// The cast needs the caller to pass ActivityResultLifecycleParams for this
						// event; any other params type throws ClassCastException.
						ActivityResultLifecycleParams p = (ActivityResultLifecycleParams) params;
						plugin.onActivityResult(p.getActivity(), p.getRequestCode(), p.getResultCode(), p.getData());
						break;
				}
				
			}};
		// When threaded, the plugin call is queued, so its failure cannot reach the catch in
		// execute.
		if(threaded)
			executor.execute(task);
		else
			task.run();
		execute();
	}

	@Override
	protected void failedParentListener() {
	}

}
