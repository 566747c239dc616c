package galnofen.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import galnofen.android.core.Galnofen;
import galnofen.android.core.plugin.interfaces.Plugin;
import stubserver.StubServer;

/**
 * Runs the example app under Robolectric against the stand-in server and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The stub server must be up before setup(), because the SDK boots in onCreate and
		// contacts it.
		StubServer.start();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		System.out.println("booted: " + Galnofen.isReady() + ", api key " + Galnofen.INSTANCE.getGalnofenContext().getApiKey());
		// the envars come from the server a moment later, and with them the plugins they configure
		for (int i = 0; i < 100 && Galnofen.INSTANCE.getPluginManager().getAllActivePlugin().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Reached once plugins load or after about 100 × 100 ms = 10 s; a timeout does not fail
		// the test, it prints an empty list.
		System.out.println("envars read from the server: " + Galnofen.INSTANCE.getEnvars().getEnvars().names());
		StringBuilder plugins = new StringBuilder();
		for (Plugin plugin : Galnofen.INSTANCE.getPluginManager().getAllActivePlugin()) {
			plugins.append(' ').append(plugin.getName());
		}
		System.out.println("plugins loaded:" + plugins);
		// Tearing down first lets Galnofen.onDestroy run before the instance is purged.
		app.pause().stop().destroy();
		Galnofen.purgeInstance();
		System.out.println("purged, ready: " + Galnofen.isReady());
	}
}
