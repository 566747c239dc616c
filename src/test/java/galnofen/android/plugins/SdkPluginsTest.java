/*
 * Robolectric tests that boot the SDK from inline JSON envars, drive its static Galnofen entry
 * points, and check what reached the banner, takeover, event and action integrations and
 * Localytics' database. A shared AdListener records each banner callback into heard and keeps the
 * loaded view. loadBanner grants the permission, boots, builds an activity and asks for the ad.
 * idle drains the main looper so posted callbacks have run before the assertions. Each test ends
 * with purgeInstance, so every test boots its own SDK.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.madhouse.android.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.adways.appdriver.sdk.AppDriverPromotionActivity;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.integration.recievers.InstallationTrackingReceiver;

/**
 * Banner (SmartMad), takeover, events and pay-per-action (AppDriver), events and referral
 * (Localytics), through the SDK's entry points with the stand-in SDKs of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPluginsTest {

	/**
	 * Format template in which %s becomes the smartmad adPosition; the mediation block routes the
	 * banner zone to the smartmad plugin alone.
	 */
	private static final String SMARTMAD = "{\"smartmad\":{\"appId\":\"app-1\",\"adPosition\":\"%s\"},"
			+ "\"mediation\":{\"ads\":{\"banner\":{\"plugins\":[\"smartmad\"]}}}}";
	/**
	 * Envars shared by the takeover, event and referral tests: the ppa mapping turns the action
	 * level_complete into AD-LEVEL, and only the promo takeover zone is routed to appdriver.
	 */
	private static final String APPDRIVER_LOCALYTICS = "{\"appdriver\":{\"siteId\":11,\"siteKey\":\"key-11\",\"mediaId\":22,"
			+ "\"ppa\":{\"mappings\":{\"level_complete\":\"AD-LEVEL\"}}},\"localytics\":{\"appKey\":\"lk-1\"},"
			+ "\"mediation\":{\"takeovers\":{\"promo\":{\"plugins\":[\"appdriver\"]}}}}";

	/**
	 * Synchronized because listener callbacks may arrive off the test thread; tests compare it to
	 * an exact expected sequence.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by onBannerLoaded so a test can cast it to AdView and read its measure.
	 */
	private View banner;

	private final AdListener adListener = new AdListener() {
		public void onBannerLoaded(View view) {
			banner = view;
			heard.add("loaded");
		}

		public void onBannerFailed(String error) {
			heard.add("failed " + error);
		}

		public void onBannerClosed(View view) {
			heard.add("closed");
		}
	};

	@After
	public void purge() {
		// Clears the singleton so the next test boots from scratch instead of reusing this test's
		// envars and plugins.
		Galnofen.purgeInstance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void loadBanner(String adPosition) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		TestSdk.boot(String.format(SMARTMAD, adPosition));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Galnofen.loadAd("banner", adListener, activity);
		// Runs the main-looper work the load posted, so the listener has been called by the time
		// loadBanner returns.
		idle();
	}

	@Test
	public void bannerFromSmartmadSizedForANormalScreen() {
		loadBanner("pos-1");
		assertEquals(Collections.singletonList("loaded"), heard);
		// On the default screen the expected measure is 320; the xlarge test below expects 640 for
		// the same position.
		assertEquals(320, ((AdView) banner).getAdMeasure());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void bannerFromSmartmadSizedForAnXlargeScreen() {
		loadBanner("pos-1");
		assertEquals(640, ((AdView) banner).getAdMeasure());
	}

	@Test
	public void invalidAdSpaceEndsInBannerFailed() {
		// An empty adPosition is the invalid ad-space case.
		loadBanner("");
		// SmartmadPlugin reports the view at once; the SDK's later event 2 then fails the zone
		assertEquals(java.util.Arrays.asList("loaded", "failed Error loading ads"), heard);
	}

	@Test
	public void takeoverStartsTheAppdriverPromotionAndIsDismissedOnResume() {
		TestSdk.boot(APPDRIVER_LOCALYTICS);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Galnofen.loadTakeover("promo", new TakeoverListener() {
			public boolean shouldShowTakeover() {
				return true;
			}

			public void onDismissTakeover() {
				heard.add("dismissed");
			}

			public void didFinishedLoadingTakeover() {
				heard.add("loaded");
			}

			public void didFailedToLoadTakeover() {
				heard.add("failed");
			}
		}, activity);
		idle();
		Intent promotion = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppDriverPromotionActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals(22, promotion.getIntExtra("MEDIA_ID", 0));
		// The promotion intent carries mediaId 22 from the envars and the device's install id as
		// IDENTIFIER.
		assertEquals(Galnofen.INSTANCE.getGalnofenContext().getDeviceId().getInstallId(), promotion.getStringExtra("IDENTIFIER"));

		// Resuming the activity after the promotion was started is what produces the dismissed
		// callback, after loaded.
		Galnofen.onResume(activity);
		idle();
		assertEquals(java.util.Arrays.asList("loaded", "dismissed"), heard);
	}

	@Test
	public void eventsReachAppdriverAndLocalyticsAndActionsReachAppdriver() throws Exception {
		TestSdk.boot(APPDRIVER_LOCALYTICS);
		Galnofen.logStartSession(RuntimeEnvironment.getApplication());
		Galnofen.logEvent("level_up", Collections.singletonMap("level", "3"));
		Galnofen.actionComplete("level_complete");
		// unmapped has no ppa mapping; the frequency check below shows that level_complete was
		// reported exactly once.
		Galnofen.actionComplete("unmapped");
		// Polls because the reports arrive asynchronously, and waits until both the target report
		// and the event report are present.
		assertTrue(TestSdk.idleUntil(() -> AppDriverTracker.getReportsForTests().contains("targetComplete:AD-LEVEL")
				&& AppDriverTracker.getReportsForTests().contains("logEvent:level_up")));
		assertTrue(AppDriverTracker.getReportsForTests().contains("startSession"));
		assertTrue(AppDriverTracker.getReportsForTests().contains("requestAppDriver:11"));
		assertEquals(1, Collections.frequency(AppDriverTracker.getReportsForTests(), "targetComplete:AD-LEVEL"));

		// Localytics stores them in its database, on the SDK's threads (the session and the event in no fixed order)
		assertTrue(TestSdk.await(() -> "{\"level\":\"3\"}".equals(
				query("SELECT attributes FROM events WHERE name = 'level_up'"))));
		// One open session (closed IS NULL) for the configured app key lk-1 is expected from the
		// single logStartSession.
		assertEquals("1", query("SELECT COUNT(*) FROM sessions WHERE app_key = 'lk-1' AND closed IS NULL"));
	}

	/**
	 * @return the first column of the first row from Localytics' database, or null
	 */
	private static String query(String sql) {
		// Opens the file read-only and afresh on each call. Any RuntimeException, such as a
		// missing file or table before the SDK has written it, yields null, so an await on the
		// result keeps polling.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("localytics.db").getPath();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			 Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Test
	public void installReferralIsStoredByLocalytics() throws Exception {
		// The referral arrives before boot and URL-encoded, decoding to three parameters; only the
		// two utm ones are expected back, so other=x is not kept.
		new InstallationTrackingReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews%26utm_campaign%3Dspring%26other%3Dx"));
		TestSdk.boot(APPDRIVER_LOCALYTICS);
		// Polls because the referral is stored asynchronously after boot.
		assertTrue(TestSdk.await(() -> !LocalyticsPlugin.retrieveReferralParams(RuntimeEnvironment.getApplication()).isEmpty()));
		Map<String, String> params = LocalyticsPlugin.retrieveReferralParams(RuntimeEnvironment.getApplication());
		assertEquals("news", params.get("utm_source"));
		assertEquals("spring", params.get("utm_campaign"));
		assertEquals(2, params.size());
	}
}
