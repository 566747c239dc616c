/*
 * Collects, in one static list shared by every instance, the name of each lifecycle callback the
 * plugin receives, so a test can read back which callbacks the plugin manager delivered and in
 * what order.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;

/**
 * A test plugin, "recorder", that writes down the lifecycle events it receives.
 */
@Plugin(preload = true, version = "1.0")
public class RecorderPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {
	/**
	 * Static and copy-on-write so callbacks can append from any thread while a test iterates the
	 * list; because it outlives any one instance, init empties it.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<String>();

	@Override
	public void init() {
		events.clear();
	}

	@Override
	public void onCreate(Activity activity) {
		events.add("onCreate");
	}

	@Override
	public void onStart(Activity activity) {
		events.add("onStart");
	}

	@Override
	public void onResume(Activity activity) {
		events.add("onResume");
	}

	@Override
	public void onPause(Activity activity) {
		events.add("onPause");
	}

	@Override
	public void onStop(Activity activity) {
		events.add("onStop");
	}

	@Override
	public void onRestart(Activity activity) {
		events.add("onRestart");
	}

	@Override
	public void onDestroy(Activity activity) {
		events.add("onDestroy");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only this callback records an argument: the request code follows a colon, so a call with
		// 7 records onActivityResult:7.
		events.add("onActivityResult:" + requestCode);
	}
}
