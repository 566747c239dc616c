package galnofen.android.core.plugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Creates plugins by name: "foo" is the class galnofen.android.plugins.FooPlugin. The plugins that
 * exist are the ones the envars configure, each with a section at top level "foo" or at
 * galnofen.plugins.foo. Those marked preload are created at boot and when the envars bring new
 * ones, the others on first getPlugin. A plugin whose class, ensureExist class or init() fails is
 * left out for good.
 */
public class PluginManager implements EnvarsListener {
	private static final Logger log = new Logger(PluginManager.class);

	private final PluginContext pluginContext;
	/**
	 * Created plugins by name, in creation order.
	 */
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Set<String> leftOut = new HashSet<String>();

	public PluginManager(GalnofenContext galnofenContext, GalnofenServices galnofenServices) {
		pluginContext = new PluginContext(galnofenContext, galnofenServices);
	}

	public void init() {
		pluginContext.getGalnofenServices().getEnvars().addListeners(this);
		onEnvarsChange();
	}

	/**
	 * Creates the preload plugins among those the envars configure, when not tried before.
	 */
	@Override
	public synchronized void onEnvarsChange() {
		JSONObject envars = getEnvars();
		JSONObject galnofen = envars.optJSONObject("galnofen");
		Set<String> names = new LinkedHashSet<String>();
		addSectionNames(names, envars);
		addSectionNames(names, galnofen == null ? null : galnofen.optJSONObject("plugins"));
		for (String name : names) {
			try {
				if (!plugins.containsKey(name) && !leftOut.contains(name)
						&& getPluginClass(name).getAnnotation(galnofen.android.core.plugin.anotations.Plugin.class).preload()) {
					load(name);
				}
			} catch (Throwable e) {
				log.d("%s is not a plugin: %s", name, e.toString());
			}
		}
	}

	public PluginContext getPluginContext() {
		return pluginContext;
	}

	/**
	 * @return the plugin of that name, created now if needed
	 * @throws GalnofenException when the envars do not configure it or it cannot be loaded
	 */
	public synchronized Plugin getPlugin(String name) throws GalnofenException {
		Plugin plugin = plugins.get(name);
		if (plugin == null && !leftOut.contains(name) && getSection(getEnvars(), name) != null) {
			plugin = load(name);
		}
		if (plugin == null) {
			throw new GalnofenException("plugin not available: " + name);
		}
		return plugin;
	}

	public synchronized <T> LinkedList<T> getPlugins(Class<T> clz) {
		LinkedList<T> list = new LinkedList<T>();
		for (Plugin plugin : plugins.values()) {
			if (clz.isInstance(plugin)) {
				list.add(clz.cast(plugin));
			}
		}
		return list;
	}

	public synchronized Collection<Plugin> getAllActivePlugin() {
		return new LinkedList<Plugin>(plugins.values());
	}

	private Plugin load(String name) {
		try {
			Class<?> clz = getPluginClass(name);
			String ensureExist = clz.getAnnotation(galnofen.android.core.plugin.anotations.Plugin.class).ensureExist();
			if (ensureExist.length() > 0) {
				Class.forName(ensureExist);
			}
			BasePlugin plugin = (BasePlugin) clz.getConstructor().newInstance();
			plugin.setup(name, pluginContext);
			plugin.init();
			if (plugin instanceof EnvarsListener) {
				pluginContext.getGalnofenServices().getEnvars().addListeners((EnvarsListener) plugin);
			}
			plugins.put(name, plugin);
			log.i("plugin %s loaded", name);
			return plugin;
		} catch (Throwable e) {
			log.w("plugin %s left out: %s", name, e);
			leftOut.add(name);
			return null;
		}
	}

	private JSONObject getEnvars() {
		return pluginContext.getGalnofenServices().getEnvars().getEnvars();
	}

	private static void addSectionNames(Set<String> names, JSONObject json) {
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				if (json.optJSONObject(key) != null) {
					names.add(key);
				}
			}
		}
	}

	private static Class<?> getPluginClass(String name) throws ClassNotFoundException {
		return Class.forName("galnofen.android.plugins." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
	}

	/**
	 * @return the plugin's section of the envars, at top level or at galnofen.plugins, or null
	 */
	static JSONObject getSection(JSONObject envars, String name) {
		JSONObject section = envars.optJSONObject(name);
		JSONObject galnofen = envars.optJSONObject("galnofen");
		JSONObject sections = galnofen == null ? null : galnofen.optJSONObject("plugins");
		return section != null || sections == null ? section : sections.optJSONObject(name);
	}
}
