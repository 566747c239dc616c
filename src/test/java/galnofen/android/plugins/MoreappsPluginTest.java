/*
 * Checks the more apps and customer support takeovers. With a url configured, each reports itself
 * available, and its show call starts GalnofenActivity loading that url. Without a url, neither is
 * available and neither opens anything. The customer support url is read from a section nested
 * under galnofen.plugins, the more apps url from a top-level section.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.ui.GalnofenActivity;

/**
 * More apps and customer support, the two web takeovers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoreappsPluginTest {

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Checks that the intent targets GalnofenActivity, builds it, and returns the URL its content
	 * WebView last loaded.
	 */
	private static String shownPage(Intent intent) {
		assertEquals(GalnofenActivity.class.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(GalnofenActivity.class, intent).setup().get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void configuredPagesOpenInGalnofenActivity() {
		TestSdk.boot("{\"moreapps\":{\"url\":\"https://pages.example/more\"},"
				+ "\"galnofen\":{\"plugins\":{\"customersupport\":{\"url\":\"https://pages.example/help\"}}}}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Galnofen.hasMoreApps());
		assertTrue(Galnofen.hasCustomerSupport());

		Galnofen.showMoreApps(activity);
		// Runs posted work so the started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://pages.example/more", shownPage(shadowOf(activity).getNextStartedActivity()));

		Galnofen.showCustomerSupport(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://pages.example/help", shownPage(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void withoutTheirSectionsNothingOpens() {
		// moreapps has a section but no url, and customersupport has no section at all.
		TestSdk.boot("{\"moreapps\":{},\"inbox\":{}}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(Galnofen.hasMoreApps());
		assertFalse(Galnofen.hasCustomerSupport());

		Galnofen.showMoreApps(activity);
		Galnofen.showCustomerSupport(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither show call started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
