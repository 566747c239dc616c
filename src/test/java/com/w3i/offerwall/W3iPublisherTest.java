/*
 * Robolectric tests of W3iPublisher: input checking and the values it stores in
 * PublisherSharedDataManager, the rate and upgrade dialogs, delayed session ending, and currency
 * redemption against StubServer. The session lives in the static SessionManager and queue progress
 * in the static BaseAsyncTask.status, both shared across tests, so setUp and tearDown clear the
 * session and tearDown also waits for an idle queue. Listener results land in the clicked, receipt
 * and balances fields, and the tests wait on them through waitFor.
 */
package com.w3i.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.w3i.common.BaseAsyncTask;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.core.TestSdk;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class W3iPublisherTest {

	private Activity activity;
	/**
	 * setUp resets it to null; it stays null when no dialog button has reported, which the offline
	 * test checks.
	 */
	private Boolean clicked;
	/**
	 * Set by the redemption listeners; JUnit builds a new test instance for each test, so these
	 * start null and an earlier test's result cannot end a later wait.
	 */
	private String receipt;
	private List<Balance> balances;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		clicked = null;
		// SessionManager is static, so without this a session from an earlier test would be reused
		// against the reset server.
		SessionManager.clearSession();
	}

	@After
	public void tearDown() throws Exception {
		// Lets a batch still in flight finish, so the next test starts with an idle queue.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// PENDING is taken as the idle state of the shared queue; waiting for it keeps an
				// earlier test's reply out of the next test.
				return BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING;
			}
		});
		// Each test keeps its publisher in a local, so release is called on a new one built with
		// the standard inputs.
		new W3iPublisher(activity, inputs(42, "com.example.game")).release();
		SessionManager.clearSession();
	}

	/** TestSdk.await, running the main looper's tasks before each look. */
	private static void waitFor(Callable<Boolean> condition) {
		assertTrue(TestSdk.idleUntil(condition));
	}

	private static final Callable<Boolean> HAS_SESSION = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return SessionManager.hasSession();
		}
	};

	/**
	 * The app name and user id are fixed because the dialog texts expect Test App and Session/Get
	 * expects user-1.
	 */
	private static ApplicationInputs inputs(int appId, String packageName) {
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(appId);
		inputs.setPackageName(packageName);
		inputs.setApplicationName("Test App");
		inputs.setPublisherUserId("user-1");
		return inputs;
	}

	private void assertRefused(ApplicationInputs inputs) {
		try {
			// Only IllegalArgumentException counts as a refusal; any other exception ends the test
			// as an error.
			new W3iPublisher(activity, inputs);
			fail("accepted bad inputs");
		} catch (IllegalArgumentException expected) {
		}
	}

	// W1: init stores the inputs; bad inputs are refused and leave the stored ones alone.
	@Test
	public void initStoresInputsAndRefusesBadOnes() {
		new W3iPublisher(activity, inputs(42, "com.example.game"));
		assertSame(activity.getApplicationContext(), PublisherSharedDataManager.getContext());
		assertEquals(42, PublisherSharedDataManager.getAppId());
		assertEquals("com.example.game", PublisherSharedDataManager.getPackageName());
		assertEquals("user-1", PublisherSharedDataManager.getPublisherUserId());

		// Refused here: null inputs, an app id of zero or below, and a package name that is null
		// or blank.
		assertRefused(null);
		assertRefused(inputs(0, "com.example.other"));
		assertRefused(inputs(-5, "com.example.other"));
		assertRefused(inputs(7, null));
		assertRefused(inputs(7, "   "));
		// After the refusals the stored values are still those of the accepted inputs.
		assertEquals(42, PublisherSharedDataManager.getAppId());
		assertEquals("com.example.game", PublisherSharedDataManager.getPackageName());
	}

	/**
	 * Shows one of the two dialogs with 50 Gems; both have the title Earn FREE Gems, and the
	 * listener writes its flag to clicked.
	 */
	private AlertDialog showRateDialog(boolean upgrade) {
		W3iPublisher publisher = new W3iPublisher(activity, inputs(42, "com.example.game"));
		DialogInputs dialogInputs = new DialogInputs();
		dialogInputs.setCurrencyName("Gems");
		dialogInputs.setCurrencyAmount(50);
		W3iClickListener listener = new W3iClickListener() {
			@Override
			public void onClick(boolean isRedirected) {
				clicked = isRedirected;
			}
		};
		if (upgrade) {
			publisher.upgradeMyApp(activity, dialogInputs, listener);
		} else {
			publisher.rateMyApp(activity, dialogInputs, listener);
		}
		// The dialog is already showing when the call returns, so the latest alert dialog is this
		// one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Earn FREE Gems", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the work the click posted, such as the dismiss, before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// W8: "Ok" opens the app's market page and reports true.
	@Test
	public void rateMyAppOkOpensMarketPage() {
		AlertDialog dialog = showRateDialog(false);
		assertEquals("If you like Test App, please rate it and earn 50 Gems.", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		press(dialog, DialogInterface.BUTTON_POSITIVE);

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URL is built from the package name in the inputs, com.example.game.
		assertEquals("market://details?id=com.example.game", market.getDataString());
		assertEquals(Boolean.TRUE, clicked);
		assertFalse(dialog.isShowing());
	}

	// W8: "Cancel" opens nothing and reports false.
	@Test
	public void upgradeMyAppCancelReportsFalse() {
		AlertDialog dialog = showRateDialog(true);
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Boolean.FALSE, clicked);
		assertFalse(dialog.isShowing());
	}

	private static JsonObject last(List<JsonObject> bodies) {
		return bodies.get(bodies.size() - 1);
	}

	private static final Callable<Boolean> NO_SESSION = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return !SessionManager.hasSession();
		}
	};

	// W2: Session/Get opens a session; Session/End/Put ends it, unless a session is asked for within 2 s of
	// endSession; the next one names it as previous.
	@Test
	public void sessionIsCreatedAndEnded() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		W3iPublisher publisher = new W3iPublisher(activity, inputs(42, "com.example.game"));
		publisher.createSession();
		waitFor(HAS_SESSION);
		long id = SessionManager.getSessionId();
		assertTrue(server.sessions().contains(id));
		JsonObject sent = last(server.received("Session/Get"));
		assertEquals(42, sent.get("AppId").getAsInt());
		assertEquals("user-1", sent.get("PublisherUserId").getAsString());
		assertFalse(sent.has("PreviousSessionId"));

		// endSession does not end at once: a createSession one second later, inside the 2 s
		// window, keeps the same id; after a further 3 s no Session/End/Put was sent and
		// Session/Get was sent only once.
		publisher.endSession();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		publisher.createSession();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(id, SessionManager.getSessionId());
		assertTrue(server.received("Session/End/Put").isEmpty());
		assertEquals(1, server.received("Session/Get").size());

		publisher.endSession();
		// Idling 2 s lets the delayed end run; the test then waits until the session is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(NO_SESSION);
		assertFalse(server.sessions().contains(id));

		// The session that was ended is named as the previous one, with its end time in the /Date(
		// form.
		publisher.createSession();
		waitFor(HAS_SESSION);
		sent = last(server.received("Session/Get"));
		assertEquals(id, sent.get("PreviousSessionId").getAsLong());
		assertTrue(sent.get("PreviousSessionEndTimeUtc").getAsString().startsWith("/Date("));
	}

	/**
	 * Opens a session first, then redeems and waits until the V2 listener has delivered a receipt;
	 * the listener sets receipt and balances together.
	 */
	private void redeem(W3iPublisher publisher) throws Exception {
		publisher.createSession();
		waitFor(HAS_SESSION);
		publisher.redeemCurrency(activity, new W3iCurrencyListenerV2() {
			@Override
			public void onRedeem(String receiptId, List<Balance> redeemed) {
				receipt = receiptId;
				balances = redeemed;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receipt != null;
			}
		});
	}

	// W7: the balance is fetched and redeemed; the listener gets the receipt and the balances.
	@Test
	public void redeemCurrencyGivesBalancesAndReceipt() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		redeem(new W3iPublisher(activity, inputs(42, "com.example.game")));

		JsonObject issued = server.receipts().get(0);
		assertEquals(issued.get("ReceiptId").getAsString(), receipt);
		assertEquals(1, balances.size());
		assertEquals("Coins", balances.get(0).getDisplayName());
		assertEquals("25", balances.get(0).getAmount());
		// The server's stored balance is 0 once the 25 Coins were redeemed.
		assertEquals(0, server.data().getAsJsonArray("balances").get(0).getAsJsonObject().get("Amount").getAsInt());
		// Both requests carry the same Session object, so the redemption used the session the
		// balance request used.
		assertEquals(last(server.received("Balance/Available/Get")).getAsJsonObject("Session"),
				last(server.received("Balance/Redeem/Put")).getAsJsonObject("Session"));
	}

	// W7: the server's messages are shown, and the redemption still goes on.
	@Test
	public void redeemCurrencyShowsServerMessages() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		JsonObject message = new JsonObject();
		message.addProperty("DisplayName", "Bonus");
		message.addProperty("DisplayText", "Double coins today");
		// Adds the message under Messages in the reply to Balance/Available/Get.
		server.addNotice("Balance/Available/Get", "Messages", message);
		redeem(new W3iPublisher(activity, inputs(42, "com.example.game")));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bonus", shadowOf(dialog).getTitle().toString());
		assertEquals("Double coins today", shadowOf(dialog).getMessage().toString());
		// The message dialog does not stop the redemption, which still gives 25.
		assertEquals("25", balances.get(0).getAmount());
	}

	// W8: offline, no dialog is shown and the listener is not called.
	@Test
	public void rateMyAppOfflineShowsNothing() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, rateMyApp shows no dialog and never calls the listener.
		shadowOf(cm).setActiveNetworkInfo(null);
		W3iPublisher publisher = new W3iPublisher(activity, inputs(42, "com.example.game"));
		publisher.rateMyApp(activity, new DialogInputs(), new W3iClickListener() {
			@Override
			public void onClick(boolean isRedirected) {
				clicked = isRedirected;
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(clicked);
	}

	// W7: with no session open yet, the session is opened first; the older listener gets the balances.
	@SuppressWarnings("deprecation")
	@Test
	public void redeemCurrencyWithoutSessionOpensOneFirst() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		W3iPublisher publisher = new W3iPublisher(activity, inputs(42, "com.example.game"));
		// The older W3iCurrencyListener gets only the balances, with no receipt id.
		publisher.redeemCurrency(activity, new W3iCurrencyListener() {
			@Override
			public void onRedeem(List<Balance> redeemed) {
				balances = redeemed;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return balances != null;
			}
		});
		// A single Session/Get, with no createSession call in this test, shows that redeemCurrency
		// opened the session itself.
		assertEquals(1, server.received("Session/Get").size());
		assertEquals("25", balances.get(0).getAmount());
		assertEquals(1, server.receipts().size());
	}
}
