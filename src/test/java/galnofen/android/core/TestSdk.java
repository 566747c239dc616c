package galnofen.android.core;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import galnofen.android.core.configuration.Configuration;
import stubserver.StubServer;

/**
 * Boots the SDK for a test: the stand-in server serves the envars, and the configuration bundles
 * the same document unless told otherwise, so the plugins are there as soon as boot returns.
 */
public final class TestSdk {

	/**
	 * With one argument the server and the bundle hold the same document, so both sources agree
	 * from the start.
	 */
	public static void boot(String envars) {
		boot(envars, envars);
	}

	/**
	 * Boots with the bundled envars and waits until the server was asked for its own.
	 */
	public static void boot(String bundled, String served) {
		final StubServer server = StubServer.start();
		server.setEnvars(JsonParser.parseString(served).getAsJsonObject());
		// The count is taken before boot, so the wait below needs a request made by this boot and
		// not one left by an earlier test on the shared server.
		final int asked = server.received("getEnvars").size();
		Galnofen.boot(configuration(bundled), RuntimeEnvironment.getApplication());
		// a purge while the fetch still looks up the host name would leave a failed look-up cached
		await(() -> server.received("getEnvars").size() > asked);
	}

	public static Configuration configuration(final String bundle) {
		return new Configuration() {
			@Override
			public String getApiKey() {
				return "test-key";
			}

			@Override
			public String getBundleConfiguration() {
				return bundle;
			}
		};
	}

	/**
	 * Waits up to 20 s for a condition met on another thread.
	 */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) {
		try {
			// 400 looks 50 ms apart give the 20 s. On timeout this returns false rather than
			// throwing. The condition is read once more after the loop so the result is its latest
			// state.
			for (int i = 0; i < 400 && !condition.call(); i++) {
				Thread.sleep(50);
			}
			return condition.call();
		} catch (Exception e) {
			// An exception from the condition, or an interrupt of the sleep, fails the test as an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * await, running the main looper's tasks before each look.
	 */
	public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) {
		return await(() -> {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			return condition.call();
		});
	}
}
