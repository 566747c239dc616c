/*
 * Checks takeover mediation. Galnofen.loadTakeover looks up a zone under mediation.takeovers in
 * the envars and tries its plugins in list order. It starts GalnofenActivity for the first plugin
 * that can serve the zone, or reports failure to the TakeoverListener when none can. Each test
 * boots the SDK with the same envars and records listener calls, in order, in events. The
 * singleton is purged afterwards so the next boot starts fresh.
 */
package galnofen.android.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.ui.GalnofenActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediationTest {
	/**
	 * Listener calls in the order they arrive; each test compares the whole list.
	 */
	private final List<String> events = new ArrayList<String>();
	private final TakeoverListener listener = new TakeoverListener() {
		public boolean shouldShowTakeover() {
			events.add("show");
			// Returning true lets the takeover be shown.
			return true;
		}

		public void onDismissTakeover() {
			events.add("dismissed");
		}

		public void didFinishedLoadingTakeover() {
			events.add("loaded");
		}

		public void didFailedToLoadTakeover() {
			events.add("failed");
		}
	};
	private Activity activity;

	@Before
	public void boot() {
		// Defines three zones: first leads with a configured plugin, fallback puts plugins that
		// cannot serve ahead of customer support, and none has no plugin that can serve.
		TestSdk.boot("{\"inbox\":{},\"moreapps\":{\"url\":\"https://pages.example/more\"},"
				+ "\"customersupport\":{\"url\":\"https://pages.example/help\"},"
				+ "\"mediation\":{\"takeovers\":{"
				+ "\"first\":{\"plugins\":[\"moreapps\",\"customersupport\"]},"
				+ "\"fallback\":{\"plugins\":[\"nosuch\",\"inbox\",\"offers\",\"customersupport:help\",\"moreapps\"]},"
				+ "\"none\":{\"plugins\":[\"nosuch\",\"inbox\"]}}}}");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Runs the work posted to the main looper before asking which activity was started, and
	 * returns null when no takeover was shown.
	 */
	private Intent load(String zone) {
		Galnofen.loadTakeover(zone, listener, activity);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds the started GalnofenActivity and reads the URL loaded by the WebView that is the
	 * first child of its content view.
	 */
	private static String shownPage(Intent intent) {
		ActivityController<GalnofenActivity> controller = Robolectric.buildActivity(GalnofenActivity.class, intent).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void theFirstPluginInOrderServesTheZone() {
		assertEquals("https://pages.example/more", shownPage(load("first")));
		// moreapps is first in the list and is configured, so its page is shown and the listener
		// sees show, then loaded.
		assertEquals(Arrays.asList("show", "loaded"), events);
	}

	@Test
	public void unknownWrongTypeAndUnconfiguredPluginsAreSkipped() {
		// nosuch, inbox and offers are passed over and the customer support entry serves, so its
		// help page is loaded.
		Intent intent = load("fallback");
		ActivityController<GalnofenActivity> controller = Robolectric.buildActivity(GalnofenActivity.class, intent).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertEquals("https://pages.example/help", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		// leaving the page ends the takeover, once
		controller.get().finish();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Finishing and destroying the activity adds show and dismissed after the load's show and
		// loaded, with dismissed appearing only once.
		assertEquals(Arrays.asList("show", "loaded", "show", "dismissed"), events);
	}

	@Test
	public void aZoneNoPluginCanServeFails() {
		assertNull(load("none"));
		// A zone whose plugins cannot serve and a zone missing from the envars both start nothing
		// and report failed once each.
		assertNull(load("unconfigured"));
		assertEquals(Arrays.asList("failed", "failed"), events);
	}
}
