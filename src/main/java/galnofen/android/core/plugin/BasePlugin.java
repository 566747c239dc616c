/*
 * Gives each plugin the name and PluginContext that PluginManager.load sets through setup before
 * it calls init. Its envars, scheduler, Api and store helpers all reach the SDK through that one
 * shared context.
 */
package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.TaskScheduler;
import galnofen.android.core.api.Api;
import galnofen.android.core.exception.GalnofenException;

import org.json.JSONObject;

/**
 * Superclass of every plugin. PluginManager gives it its name and context before init(); the
 * lifecycle methods do nothing unless overridden.
 */
public abstract class BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {

	private String name;
	private PluginContext pluginContext;

	public BasePlugin() {
	}

	/**
	 * Only classes in this package can call this. Until it is called, name and pluginContext are
	 * null, so getName returns null and any helper that reaches the context throws
	 * NullPointerException.
	 */
	void setup(String name, PluginContext pluginContext) {
		this.name = name;
		this.pluginContext = pluginContext;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * @return this plugin's section of the envars, empty when there is none
	 */
	public JSONObject getEnvars() {
		// Looks the name up at the top level of the envars first, then under galnofen.plugins. For
		// example, "foo" with no top-level "foo" object yields galnofen.plugins.foo, or an empty
		// object when neither exists.
		JSONObject section = PluginManager.getSection(getGalnofenServices().getEnvars().getEnvars(), name);
		return section == null ? new JSONObject() : section;
	}

	public GalnofenContext getGalnofenContext() {
		return pluginContext.getGalnofenContext();
	}

	public GalnofenServices getGalnofenServices() {
		return pluginContext.getGalnofenServices();
	}

	public TaskScheduler getTaskScheduler() {
		return getGalnofenServices().getTaskScheduler();
	}

	public Api Api() {
		return getGalnofenServices().getApiManager().Api();
	}

	/**
	 * The Store keys values by this object's class, so every instance of one plugin class reads
	 * and writes the same keys.
	 */
	public void save(String key, String value) {
		getGalnofenServices().getStore().save(key, value, this);
	}

	public Object get(String key) throws GalnofenException {
		return getGalnofenServices().getStore().get(key, this);
	}

	public void remove(String key) {
		getGalnofenServices().getStore().remove(key, this);
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
