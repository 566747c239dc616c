/*
 * Robolectric tests that drive W3iConnect's appWasRun and actionTaken against a local StubServer
 * and check the JSON bodies it records. Each test builds a fresh activity and a W3iConnect whose
 * callback appends each reply's success flag to completed, so that list holds the replies in the
 * order they were handled. Requests finish off the test thread, so the tests poll with waitFor,
 * which idles the main looper between checks. Each test waits for every reply it expects before it
 * ends, because tearDown clears the shared advertiser context.
 */
package com.w3i.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class W3iConnectTest {

	/**
	 * Path keys under which server.received returns the posted bodies, oldest first.
	 */
	private static final String RUN = "AppWasRunV2/Put";
	private static final String ACTION = "ActionTaken/Put";

	private StubServer server;
	private Activity activity;
	private W3iConnect connect;
	/**
	 * Filled by the callback given in setUp, one entry per handled reply: true for an accepted
	 * request and false for a refused one, so a refusal followed by a success reads [false, true].
	 */
	private final List<Boolean> completed = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// reset runs before every test, so received lists only the requests this test sent.
		server.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		connect = new W3iConnect(activity, false, completed::add);
	}

	@After
	public void tearDown() {
		// the advertiser context outlives the test; a later test's app would be judged by this one
		AdvertiserSharedData.setContext(null);
	}

	/**
	 * Polls the condition every 20 ms for up to 10 s and fails the test on timeout; an exception
	 * thrown by the condition propagates out of the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Tasks posted to the main looper run only when the test idles it, so without this a
			// condition that waits on them would never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void waitForRequests(final String path, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses >= rather than ==, so an extra request still ends the wait.
				return server.received(path).size() >= count;
			}
		});
	}

	/** Waits until count replies were handled, so none arrives after tearDown. */
	private void waitForReplies(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return completed.size() >= count;
			}
		});
	}

	/**
	 * Reads the flag afresh on each call, so a poll sees writes made after a reply.
	 */
	private boolean firstRun() {
		return new SharedPreferenceManager(activity).isFirstRun();
	}

	private void waitForFirstRunCleared() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !firstRun();
			}
		});
	}

	private void receiveReferrer(String action, String referrer) {
		// Calls onReceive directly instead of broadcasting, so the referral is stored before the
		// next line runs.
		new ReferralReceiver().onReceive(activity, new Intent(action).putExtra("referrer", referrer));
	}

	/**
	 * Maps each UDIDs entry's Type to its Value, or to null when the entry has no Value, so an id
	 * sent without a value still appears as a key.
	 */
	private static Map<String, String> udids(JsonObject body) {
		Map<String, String> out = new HashMap<String, String>();
		for (JsonElement e : body.getAsJsonArray("UDIDs")) {
			JsonObject udid = e.getAsJsonObject();
			out.put(udid.get("Type").getAsString(), udid.has("Value") ? udid.get("Value").getAsString() : null);
		}
		return out;
	}

	// A1: the first run carries the device ids, IsFirstRun=true and the referral; once accepted, neither is sent again,
	// and later runs carry the W3iDeviceId the server gave.
	@Test
	public void appWasRunSendsDeviceIdsFirstRunAndReferralOnce() throws Exception {
		// The referrer is URL-encoded: utm_source%3Dnews%26utm_campaign%3Dspring decodes to
		// utm_source=news&utm_campaign=spring, which the run body reports as Source news and
		// Campaign spring.
		receiveReferrer("com.android.vending.INSTALL_REFERRER", "utm_source%3Dnews%26utm_campaign%3Dspring");
		connect.appWasRun(7);
		// The first-run flag clears only once the server has accepted the run, so the second run
		// below is sent after that acceptance.
		waitForFirstRunCleared();

		JsonObject first = server.received(RUN).get(0);
		assertEquals(7, first.get("AppId").getAsInt());
		assertTrue(first.get("IsFirstRun").getAsBoolean());
		assertFalse(first.get("IsHacked").getAsBoolean());
		Map<String, String> ids = udids(first);
		assertEquals(DeviceManager.getDeviceInstance(activity).getAndroidDeviceID(), ids.get("3"));
		assertNotNull(ids.get("3"));
		assertNotNull(ids.get("6"));
		JsonObject referral = first.getAsJsonObject("AndroidMarketReferralInputs");
		assertEquals("news", referral.get("Source").getAsString());
		assertEquals("spring", referral.get("Campaign").getAsString());
		assertEquals(2, referral.size());
		// The accepted run consumed the stored referral, so nothing is left to send again.
		assertNull(ReferralReceiver.retrieveReferralParams(activity));

		connect.appWasRun(7);
		waitForReplies(2);
		JsonObject second = server.received(RUN).get(1);
		assertFalse(second.get("IsFirstRun").getAsBoolean());
		assertFalse(second.has("AndroidMarketReferralInputs"));
		Map<String, String> again = udids(second);
		assertEquals("1000", again.remove("7")); // the stand-in's first W3iDeviceId
		assertEquals("1000", new SharedPreferenceManager(activity).getW3iDeviceId()); // and the server keeps it
		// Type 7 is dropped from both maps because the second run adds the W3iDeviceId; every
		// other id must match the first run exactly.
		ids.remove("7");
		assertEquals(ids, again);
	}

	// A run the server refused keeps the first-run flag and the referral for the next run; the listener hears both.
	@Test
	public void refusedRunKeepsFirstRunAndReferral() throws Exception {
		receiveReferrer("com.android.vending.INSTALL_REFERRER", "utm_medium%3Dcpc");
		// failNext(1) makes the server refuse the next request, so the first run's reply reports
		// false.
		server.failNext(1);
		connect.appWasRun(7);
		// Waits for the first request to arrive before sending the second, so the refusal is tied
		// to the first run and not the second.
		waitForRequests(RUN, 1);
		connect.appWasRun(7);
		waitForReplies(2);

		// Only the second, accepted run clears the flag.
		assertFalse(firstRun());
		List<JsonObject> runs = server.received(RUN);
		assertEquals(2, runs.size());
		assertTrue(runs.get(1).get("IsFirstRun").getAsBoolean());
		assertEquals("cpc", runs.get(1).getAsJsonObject("AndroidMarketReferralInputs").get("Medium").getAsString());
		assertEquals(Arrays.asList(false, true), completed);
	}

	// A2: actionTaken posts the action id and device ids; the listener hears of the success.
	@Test
	public void actionTakenPostsActionId() throws Exception {
		connect.actionTaken(5);
		waitForReplies(1);

		JsonObject action = server.received(ACTION).get(0);
		assertEquals(5, action.get("ActionId").getAsInt());
		assertEquals("false", action.get("IsHacked").getAsString());
		assertEquals(DeviceManager.getDeviceInstance(activity).getAndroidDeviceID(), udids(action).get("3"));
		assertEquals(Arrays.asList(true), completed);
	}

	// A3: only the utm parameters of an INSTALL_REFERRER broadcast are kept; other broadcasts are ignored.
	@Test
	public void referralReceiverStoresUtmParams() {
		receiveReferrer("android.intent.action.OTHER", "utm_source%3Dignored");
		assertNull(ReferralReceiver.retrieveReferralParams(activity));

		receiveReferrer("com.android.vending.INSTALL_REFERRER", "utm_source%3Dads%26utm_term%3Da%3Db%26gclid%3Dxyz");
		Map<String, String> params = ReferralReceiver.retrieveReferralParams(activity);
		assertEquals(2, params.size());
		assertEquals("ads", params.get("utm_source"));
		assertEquals("a=b", params.get("utm_term"));
	}

	// A negative id or a missing network sends nothing.
	@Test
	public void negativeIdOrNoNetworkSendsNothing() throws Exception {
		// Ids below zero are dropped before any request is made; the two calls made while the
		// active network is null send nothing either; only actionTaken(9), made after the network
		// is restored, reaches the server.
		connect.appWasRun(-1);
		connect.actionTaken(-3);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		connect.appWasRun(7);
		connect.actionTaken(5);
		shadowOf(cm).setActiveNetworkInfo(network);
		connect.actionTaken(9);
		// One reply is expected; the extra idle lets any stray main-looper task from the dropped
		// calls run before the counts are checked.
		waitForReplies(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(server.received(RUN).isEmpty());
		assertEquals(1, server.received(ACTION).size());
		assertEquals(9, server.received(ACTION).get(0).get("ActionId").getAsInt());
	}
}
