/*
 * Sends one analytics call to every active analytics plugin, each on the shared thread pool. The
 * caller sets the call's data through the setters, then calls execute, which walks the plugins one
 * by one. The start flag is checked first, then the end flag, and an event with its name and
 * parameters is sent only when neither flag is set. The fields are read when each pooled task
 * runs, so they should not change once execute is called.
 */
package galnofen.android.core.mediation;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.AnalyticsPlugin;
import galnofen.android.util.Logger;

public class AnalyticsBoardcaster extends Mediation<AnalyticsPlugin> {
	private static final Logger log = new Logger(AnalyticsBoardcaster.class);
	private ThreadPoolExecutor executor;
	private String eventName;
	private Map<String,String> param;
	private boolean startEvent=false,endEvent=false;
	private Context context;
	
	protected AnalyticsBoardcaster(PluginManager pluginManager,
			Selector selector) {
		super(pluginManager, selector);
	}
	
	public AnalyticsBoardcaster(PluginManager pluginManager,ThreadPoolExecutor executor){
		// The broadcast selector lists every active plugin, so each one is called once per
		// execute.
		this(pluginManager, new BoardcastSelector(pluginManager,AnalyticsPlugin.class));
		this.executor = executor;
	}

	@Override
	protected void callPlugin(final AnalyticsPlugin plugin,String feature) {
		// A plugin's exception is caught and logged inside the pooled task, so one failing plugin
		// cannot stop the others.
		executor.execute(new Runnable(){
			@Override
			public void run() {
				try{
					if(startEvent){
						plugin.logStartSession(context);
					}
					else if(endEvent){
						plugin.logEndSession(context);
					}
					else{
						plugin.logEvent(eventName, param);
					}
				}
				catch(Throwable e){
					log.e(new GalnofenException(e));
				}
			}});
		// Asks for the next plugin straight away without waiting for the task, so the calls are
		// queued one after another.
		execute();
	}

	@Override
	protected void failedParentListener() {
	}
	public void setEventName(String eventName) throws GalnofenException{
		// Both null and "" are refused, so a caller such as MediationManager.logEvent gets an
		// exception before anything is sent.
		if(eventName == null || eventName.length() == 0){
			throw new GalnofenException("Event name cannot be empty");
		}
		this.eventName = eventName;
	}
	public void setParam(Map<String, String> param) {
		this.param = param;
	}
	public void setStartEvent(boolean startEvent){
		this.startEvent = startEvent;	
	}
	
	public void setEndEvent(boolean endEvent){
		this.endEvent = endEvent;
	}
	
	public void setContext(Context context){
		this.context = context;	
	}
	
}
