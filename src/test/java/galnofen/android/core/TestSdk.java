package galnofen.android.core;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import galnofen.android.core.configuration.Configuration;
import stubserver.StubServer;

/**
 * Boots the SDK for a test: the stand-in server serves these envars and the configuration bundles
 * the same document, so the plugins are there as soon as boot returns.
 */
public final class TestSdk {

	public static void boot(String envars) {
		serve(envars);
		Galnofen.boot(configuration(envars), RuntimeEnvironment.getApplication());
	}

	public static void serve(String envars) {
		StubServer.start().setEnvars(JsonParser.parseString(envars).getAsJsonObject());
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
	 * Waits up to 10 s for a condition met on another thread.
	 */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		return condition.call();
	}
}
