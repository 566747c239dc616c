/*
 * Robolectric tests of the jobs the w3i plugin serves, driven through Galnofen's static entry
 * points against a StubServer: offer-wall and featured takeovers, fallback between plugins,
 * credits from w3i and the inbox, the referral and the session. Before each test the server is
 * started and reset, the W3i session is cleared, the SDK is booted with ENVARS, and an activity is
 * created and resumed. A single Listener type records takeover callbacks into events and credits
 * messages into a sorted credits list. After each test it waits for the W3i task status to return
 * to PENDING, then purges the SDK and clears the session again.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.w3i.advertiser.ReferralReceiver;
import com.w3i.common.BaseAsyncTask;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.ui.OfferwallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.CreditsMessage;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.ui.ForceShowTakeoverListener;
import galnofen.android.core.ui.GalnofenActivity;
import galnofen.android.integration.recievers.InstallationTrackingReceiver;
import stubserver.StubServer;

/**
 * The jobs the W3i plugin serves, through Galnofen's static entry points, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class W3iPluginTest {
	/**
	 * Routes zones: wall to w3i, featured to its featured variant, fallback to w3i then moreapps,
	 * and none to a missing plugin then inbox. The offers block names wall as the offer-wall zone.
	 */
	private static final String ENVARS = "{\"w3i\":{\"appId\":42,\"publisherId\":\"user-1\",\"offerwallName\":\"Test Wall\"},"
			+ "\"inbox\":{},\"moreapps\":{\"url\":\"https://pages.example/more\"},"
			+ "\"mediation\":{\"takeovers\":{\"wall\":{\"plugins\":[\"w3i\"]},\"featured\":{\"plugins\":[\"w3i:featured\"]},"
			+ "\"fallback\":{\"plugins\":[\"w3i\",\"moreapps\"]},\"none\":{\"plugins\":[\"nosuch\",\"inbox\"]}}},"
			+ "\"offers\":{\"offeringItems\":[{\"zone\":\"wall\",\"title\":\"Offer wall\"}]}}";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Takeover callbacks and failure texts in order; tests compare it to exact sequences.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Each credits message as its credits and reason, re-sorted after every delivery so the order
	 * of the w3i and inbox replies does not matter.
	 */
	private final List<String> credits = Collections.synchronizedList(new ArrayList<String>());
	private StubServer server;
	private Activity activity;

	/**
	 * Serves as both takeover and offers listener, so showOffers can report into both lists; every
	 * message is cast to CreditsMessage, so only the Credits type is requested with it.
	 */
	private class Listener extends ForceShowTakeoverListener implements OffersListener {
		public void didFinishedLoadingTakeover() {
			events.add("loaded");
		}

		public void onDismissTakeover() {
			events.add("dismissed");
		}

		public void didFailedToLoadTakeover() {
			events.add("failed");
		}

		public void onMessagesReceived(List<Message> messages) {
			for (Message message : messages) {
				credits.add(((CreditsMessage) message).getCredits() + " " + ((CreditsMessage) message).getReason());
			}
			Collections.sort(credits);
		}

		public void onMessagesFailed(GalnofenException e) {
			events.add("failed " + e.getMessage());
		}
	}

	@Before
	public void boot() {
		server = StubServer.start();
		server.reset();
		// Cleared before boot as well as after each test, so boot opens a fresh session.
		SessionManager.clearSession();
		TestSdk.boot(ENVARS);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Galnofen.onCreate(activity);
		Galnofen.onResume(activity);
	}

	@After
	public void purge() {
		// Waits for the W3i task status to return to PENDING before the purge; the result of the
		// wait is not asserted.
		TestSdk.idleUntil(() -> BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		Galnofen.purgeInstance();
		// the W3i SDK keeps its session for the process; the next test's server has forgotten it
		SessionManager.clearSession();
	}

	private Intent load(String zone) {
		Galnofen.loadTakeover(zone, new Listener(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity may be recorded on the application or on the activity, so both are
		// checked, the application first.
		Intent started = shadowOf(app).getNextStartedActivity();
		return started != null ? started : shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void takeoverOpensTheOfferWallAndIsDismissedWhenTheAppResumes() {
		assertEquals(OfferwallActivity.class.getName(), load("wall").getComponent().getClassName());
		assertEquals(Arrays.asList("loaded"), events);
		// Resuming the app after the wall has opened dismisses the takeover.
		Galnofen.onResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("loaded", "dismissed"), events);
	}

	@Test
	public void featuredZoneShowsTheFeaturedOffer() {
		load("featured");
		// The featured dialog appears asynchronously, so the test polls for it.
		assertTrue(TestSdk.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog));
		assertEquals(Arrays.asList("loaded"), events);
	}

	@Test
	public void aZoneNoPluginCanServeFailsAndOfflineW3iFallsBackToTheNext() {
		// Neither nosuch nor inbox serves a takeover, so the zone fails.
		load("none");
		assertEquals(Arrays.asList("failed"), events);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, w3i is passed over and moreapps serves the fallback zone through
		// GalnofenActivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(GalnofenActivity.class.getName(), load("fallback").getComponent().getClassName());
		assertEquals(Arrays.asList("failed", "loaded"), events);
	}

	@Test
	public void creditsMessagesComeFromW3iAndTheInbox() {
		Galnofen.checkMessages(new Listener(), MessageType.Credits);
		// Waits for credits or a failure, so a failure ends the wait and shows in the assertion
		// below.
		assertTrue(TestSdk.idleUntil(() -> !credits.isEmpty() || !events.isEmpty()));
		// 25 comes from the W3iBalance reason and 50 from the inbox's Daily bonus; the server
		// records a single receipt.
		assertEquals(Arrays.asList("25 W3iBalance", "50 Daily bonus"), credits);
		assertEquals(1, server.receipts().size());
	}

	@Test
	public void aFailedW3iBalanceRequestStillAnswersWithNoCredits() throws Exception {
		// Waits for the session first, so the failure queued next lands on the balance request.
		assertTrue(TestSdk.idleUntil(() -> SessionManager.hasSession()));
		final List<List<Message>> answers = Collections.synchronizedList(new ArrayList<List<Message>>());
		server.failNext(1);
		((MessagesPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("w3i")).checkMessages(new Listener() {
			@Override
			public void onMessagesReceived(List<Message> messages) {
				answers.add(messages);
			}
		}, MessageType.Credits);
		assertTrue(TestSdk.idleUntil(() -> !answers.isEmpty()));
		// The failed request still answers with one empty list rather than onMessagesFailed, and
		// no receipt is recorded.
		assertEquals(Arrays.asList(Collections.emptyList()), answers);
		assertTrue(server.receipts().isEmpty());
	}

	@Test
	public void showOffersLoadsTheOfferWallZoneAndHandsOverTheCreditsAfterwards() {
		// showOffers opens the wall zone; the credits follow only after the resume that dismisses
		// it.
		Galnofen.showOffers(new Listener(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OfferwallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Galnofen.onResume(activity);
		assertTrue(TestSdk.idleUntil(() -> !credits.isEmpty()));
		assertEquals(Arrays.asList("loaded", "dismissed"), events);
		assertEquals(Arrays.asList("25 W3iBalance", "50 Daily bonus"), credits);
	}

	@Test
	public void installReferralReachesTheW3iReferralReceiver() {
		new InstallationTrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnews%26utm_campaign%3Dspring"));
		// The referral is received before this resume; it then appears in ReferralReceiver's
		// params and once on the server.
		Galnofen.onResume(activity);
		assertTrue(TestSdk.await(() -> ReferralReceiver.retrieveReferralParams(app) != null));
		assertEquals("spring", ReferralReceiver.retrieveReferralParams(app).get("utm_campaign"));
		assertTrue(TestSdk.await(() -> server.referrers().size() == 1));
	}

	@Test
	public void activityLifecycleOpensAndEndsTheW3iSession() {
		assertTrue(TestSdk.idleUntil(() -> SessionManager.hasSession()));
		long id = SessionManager.getSessionId();
		assertTrue(server.sessions().contains(id));
		Galnofen.onDestroy(activity);
		// Advances the main looper two seconds so delayed work from onDestroy runs before the
		// server is polled for the ended session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(TestSdk.idleUntil(() -> !server.sessions().contains(id)));
		assertEquals(1, server.received("Session/End/Put").size());
	}
}
