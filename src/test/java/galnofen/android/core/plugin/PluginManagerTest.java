/*
 * Checks PluginManager after a boot. Plugins marked preload are created at once and kept in the
 * active list. Other configured plugins are created on the first getPlugin call and then cached.
 * Names with no plugin class, no envars section or a failing init are refused with
 * GalnofenException. The comment in boot says which case each envars section covers.
 */
package galnofen.android.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.plugins.OffersPlugin;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PluginManagerTest {
	private PluginManager manager;

	@Before
	public void boot() {
		// inbox and version are preload, offers is not, localytics fails in init without its
		// appKey, nosuch has no class; the version section sits under galnofen.plugins
		TestSdk.boot("{\"inbox\":{\"limit\":3},\"localytics\":{},\"offers\":{},\"nosuch\":{},"
				+ "\"galnofen\":{\"plugins\":{\"version\":{}}}}");
		// The manager of the booted singleton; purge drops it after each test.
		manager = Galnofen.INSTANCE.getPluginManager();
	}

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Names of the active plugins, in the order the manager returns them.
	 */
	private List<String> active() {
		List<String> names = new ArrayList<String>();
		for (Plugin plugin : manager.getAllActivePlugin()) {
			names.add(plugin.getName());
		}
		return names;
	}

	@Test
	public void bootCreatesPreloadPluginsAndLeavesOutFailingOnes() throws Exception {
		assertEquals(Arrays.asList("inbox", "version"), active());
		// inbox is handed its own envars section, so limit reads 3.
		assertEquals(3, ((BasePlugin) manager.getPlugin("inbox")).getEnvars().getInt("limit"));
		// Of the active plugins, only inbox implements MessagesPlugin.
		assertEquals(1, manager.getPlugins(MessagesPlugin.class).size());
		assertUnavailable("localytics");
	}

	@Test
	public void otherPluginsAreCreatedOnFirstUse() throws Exception {
		Plugin offers = manager.getPlugin("offers");
		assertTrue(offers instanceof OffersPlugin);
		// A second lookup returns the same instance, and offers joins the active list after the
		// preloaded plugins.
		assertSame(offers, manager.getPlugin("offers"));
		assertEquals(Arrays.asList("inbox", "version", "offers"), active());
	}

	@Test
	public void unknownOrUnconfiguredNamesAreRefused() {
		assertUnavailable("nosuch");
		// a plugin class exists, but the envars do not configure it
		assertUnavailable("moreapps");
		// Refused lookups add nothing to the active list.
		assertEquals(Arrays.asList("inbox", "version"), active());
	}

	private void assertUnavailable(String name) {
		// Passes only when getPlugin throws GalnofenException; if a plugin is returned, the test
		// fails with the plugin's name.
		try {
			manager.getPlugin(name);
			fail(name);
		} catch (GalnofenException e) {
			// expected
		}
	}
}
