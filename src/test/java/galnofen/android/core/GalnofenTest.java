/*
 * Tests the Galnofen singleton under Robolectric: booting from a configuration, being ready,
 * loading plugins from envars, forwarding activity lifecycle calls to active plugins, and a
 * registry of callbacks reached through one proxy. Galnofen.INSTANCE and RecorderPlugin.events are
 * static, so each test leans on the purge after it to start from an unbooted SDK.
 */
package galnofen.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.core.services.Envars;
import galnofen.android.iap.PurchaseCallback;
import galnofen.android.plugins.RecorderPlugin;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class GalnofenTest {

	/**
	 * Without this purge, a booted instance and its plugins would carry over into the next test
	 * and change its results.
	 */
	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Keeps the plugin manager's order, since the tests compare against ordered lists.
	 */
	private static List<String> activePlugins() {
		List<String> names = new ArrayList<String>();
		for (Plugin plugin : Galnofen.INSTANCE.getPluginManager().getAllActivePlugin()) {
			names.add(plugin.getName());
		}
		return names;
	}

	@Test
	public void bootReadsEnvarsFromServerLoadsPluginsAndBootsAgainAfterPurge() throws Exception {
		// a boot whose stored envars cannot be read fails, and leaves the SDK to boot again
		File unreadable = new File(RuntimeEnvironment.getApplication().getFilesDir(), "galnofen.store." + Envars.class.getName());
		// A directory at the path of the envars store makes reading it fail; mkdir returns true
		// only if nothing was there before.
		assertTrue(unreadable.mkdir());
		Galnofen.boot(TestSdk.configuration("{}"), RuntimeEnvironment.getApplication());
		assertFalse(Galnofen.isReady());
		// Removing the directory lets the next boot read and write its store.
		assertTrue(unreadable.delete());

		// Three keys are served, yet only two plugins are expected to become active.
		String served = "{\"inbox\":{},\"version\":{},\"offers\":{}}";
		TestSdk.boot("{}", served);
		assertTrue(Galnofen.isReady());
		// the preload plugins come with the envars fetched from the server
		assertTrue(TestSdk.await(() -> activePlugins().size() == 2));
		assertEquals(Arrays.asList("inbox", "version"), activePlugins());

		Galnofen.purgeInstance();
		assertFalse(Galnofen.isReady());
		// A purge drops the plugin manager as well as readiness.
		assertEquals(null, Galnofen.INSTANCE.getPluginManager());

		// booted again, the envars kept from the last fetch give the plugins at once
		TestSdk.boot("{}", served);
		assertTrue(Galnofen.isReady());
		// No wait is needed here, which shows the plugins now come from the stored envars and not
		// from a new fetch.
		assertEquals(Arrays.asList("inbox", "version"), activePlugins());
	}

	@Test
	public void lifecycleReachesEveryActivePlugin() {
		// The bundled and served envars match, so all three plugins are active as soon as boot
		// returns.
		TestSdk.boot("{\"inbox\":{},\"version\":{},\"recorder\":{}}");
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Galnofen.onCreate(activity);
		Galnofen.onStart(activity);
		Galnofen.onResume(activity);
		Galnofen.onPause(activity);
		Galnofen.onStop(activity);
		Galnofen.onRestart(activity);
		Galnofen.onDestroy(activity);
		Galnofen.onActivityResult(activity, 7, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("inbox", "version", "recorder"), activePlugins());
		// Each lifecycle call is recorded once and in call order; the request code passed to
		// onActivityResult appears in its entry.
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
				"onActivityResult:7"), RecorderPlugin.events);
	}

	/**
	 * Records each call as text so a test can check which callback got what and in what order.
	 */
	static class Purchases implements PurchaseCallback {
		final List<String> calls = new ArrayList<String>();

		public void onPurchaseComplete(String transactionId) {
			calls.add("complete " + transactionId);
		}

		public void onPurchaseFail(String transactionId, GalnofenException e) {
			calls.add("fail " + transactionId);
		}

		public void onPurchaseCancel(String transactionId) {
			calls.add("cancel " + transactionId);
		}
	}

	/**
	 * One instance per class is kept; the interface comes from the superclass.
	 */
	static class OtherPurchases extends Purchases {
	}

	@Test
	public void callbacksAddedReceiveCallsThroughTheProxyUntilRemoved() {
		Purchases first = new OtherPurchases();
		Purchases second = new Purchases();
		assertFalse(Galnofen.hasCallback(PurchaseCallback.class));
		Galnofen.addCallback(first);
		Galnofen.addCallback(second);
		assertTrue(Galnofen.hasCallback(PurchaseCallback.class));

		// The proxy forwards the call to every registered callback, so both record it.
		Galnofen.<PurchaseCallback>getCallback(PurchaseCallback.class).onPurchaseComplete("gold_100");
		Galnofen.removeCallback(first);
		// Once first is removed, only second receives the cancel.
		Galnofen.<PurchaseCallback>getCallback(PurchaseCallback.class).onPurchaseCancel("gems_10");
		Galnofen.removeCallback(second);

		assertEquals(Arrays.asList("complete gold_100"), first.calls);
		assertEquals(Arrays.asList("complete gold_100", "cancel gems_10"), second.calls);
		assertFalse(Galnofen.hasCallback(PurchaseCallback.class));
	}
}
