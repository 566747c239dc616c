/*
 * Robolectric tests that run the SDK's server-backed jobs against a StubServer: the envar fetch,
 * inbox reads with retries, analytics upload, pay-per-action reporting, the version check and the
 * install referrer. Before each test the server is started and reset. boot then seeds the envars
 * the server will return, writes the API key into the app's manifest meta-data, boots through
 * Galnofen.onCreate and waits until the named plugins are active. The messages listener keeps
 * received messages, failure texts and the size of each answer in synchronized lists that the
 * tests poll through TestSdk. purgeInstance after each test drops the singleton so the next boot
 * starts fresh.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import org.robolectric.shadows.ShadowAlertDialog;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.CreditsMessage;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.messages.TextMessage;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.integration.recievers.InstallationTrackingReceiver;
import stubserver.StubServer;

/**
 * The jobs that talk to the SDK server, run against the stand-in: the app boots with the API key
 * from its manifest meta-data and the envars come from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * The Robolectric application; boot changes its package info, and the tests read its database
	 * paths and package manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private Activity activity;

	/**
	 * Every received message, in arrival order, across all answers.
	 */
	private final List<Message> received = Collections.synchronizedList(new ArrayList<Message>());
	/**
	 * One entry per failure: the exception message, or the text null when the exception has none,
	 * via String.valueOf.
	 */
	private final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * One size per successful answer, so an empty answer still adds a 0.
	 */
	private final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
	private final MessagesListener messages = new MessagesListener() {
		public void onMessagesReceived(List<Message> list) {
			received.addAll(list);
			answers.add(list.size());
		}

		public void onMessagesFailed(GalnofenException e) {
			failures.add(String.valueOf(e.getMessage()));
		}
	};

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		// Reset before each test so the per-method request counts the tests assert on begin with
		// this test's requests.
		server.reset();
	}

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Boots as an app does, from its first activity's onCreate, with the key in the manifest.
	 */
	private void boot(String apiKey, String envars, final String... plugins) throws Exception {
		// Set before onCreate so the fetch made during boot returns these envars.
		server.setEnvars(JsonParser.parseString(envars).getAsJsonObject());
		Bundle metadata = new Bundle();
		metadata.putString("galnofen.android.apiKey", apiKey);
		// Writes the key into the mutable package info of the app; versionCode 1 matters to the
		// version tests, where minVerCode 2 makes the update critical.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData = metadata;
		info.versionName = "1.0";
		info.versionCode = 1;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onCreate performs the boot, so isReady holds right after it, even though the plugins
		// arrive asynchronously afterwards.
		Galnofen.onCreate(activity);
		assertTrue(Galnofen.isReady());
		// the plugins come with the envars the server sends
		assertTrue(TestSdk.await(() -> {
			List<String> names = new ArrayList<String>();
			for (Plugin plugin : Galnofen.INSTANCE.getPluginManager().getAllActivePlugin()) {
				names.add(plugin.getName());
			}
			// containsAll allows other active plugins; only the named ones must be present.
			return names.containsAll(Arrays.asList(plugins));
		}));
	}

	private static void idle() {
		// Runs pending main-looper tasks, such as a dialog button's handler, before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void envarsFetchedAtBootReachThePlugins() throws Exception {
		boot("key-1", "{\"inbox\":{\"limit\":1},\"version\":{}}", "inbox", "version");
		// Exactly one envars request per boot.
		assertEquals(1, server.received("getEnvars").size());
		assertEquals(1, Galnofen.INSTANCE.getEnvars().getJson("inbox").optInt("limit"));
		// the inbox plugin took its limit from the fetched envars
		Galnofen.checkMessages(messages, MessageType.Text, MessageType.Credits);
		assertTrue(TestSdk.idleUntil(() -> received.size() == 1));
		// The limit of 1 from the envars is sent as the limit param of readMessages.
		assertEquals(1, server.received("readMessages").get(0).getAsJsonObject("params").get("limit").getAsInt());
	}

	@Test
	public void inboxMessagesReachTheListenerOnceTheServerIsBack() throws Exception {
		boot("key-1", "{\"inbox\":{}}", "inbox");
		// With three failures queued, the first checkMessages uses up its tries: three
		// readMessages requests and a single onMessagesFailed.
		server.failNext(3); // every try of the first request fails
		Galnofen.checkMessages(messages, MessageType.Text, MessageType.Credits);
		assertTrue(TestSdk.idleUntil(() -> failures.size() == 1));
		assertEquals(3, server.received("readMessages").size());

		// The second call succeeds with a text message and a credits message of 50, and leaves the
		// server's messages array empty.
		Galnofen.checkMessages(messages, MessageType.Text, MessageType.Credits);
		assertTrue(TestSdk.idleUntil(() -> received.size() == 2));
		assertEquals("Thanks for playing.", ((TextMessage) received.get(0)).getText());
		assertEquals("inbox", received.get(0).getSourcePlugin());
		assertEquals(50, ((CreditsMessage) received.get(1)).getCredits());
		assertEquals("Daily bonus", ((CreditsMessage) received.get(1)).getReason());
		assertEquals(0, server.data().getAsJsonArray("messages").size());
		assertEquals(1, failures.size());

		// the emptied inbox answers without a messages array: no messages
		Galnofen.checkMessages(messages, MessageType.Text);
		assertTrue(TestSdk.idleUntil(() -> answers.size() == 2));
		// answers is [2, 0]: the first success carried two messages and the third call an empty
		// list. The failure count stays 1 because an empty inbox is not an error.
		assertEquals(Arrays.asList(2, 0), answers);
		assertEquals(1, failures.size());
	}

	@Test
	public void withoutApiKeyTheServerRefusesAndNothingMoreIsSent() throws Exception {
		// Boots with a null API key. The envars request is still made once, the context ends up
		// unauthorized, and the later checkMessages fails without any readMessages request.
		Galnofen.boot(new Configuration() {
			public String getApiKey() {
				return null;
			}

			public String getBundleConfiguration() {
				return "{\"inbox\":{}}";
			}
		}, app);
		assertTrue(TestSdk.await(() -> !Galnofen.INSTANCE.getGalnofenContext().isApplicationAuthoirized()));
		Galnofen.checkMessages(messages, MessageType.Text);
		assertTrue(TestSdk.idleUntil(() -> failures.size() == 1));
		assertEquals(1, server.received("getEnvars").size());
		assertEquals(0, server.received("readMessages").size());
	}

	@Test
	public void analyticsEventsAreStoredUploadedAndDeleted() throws Exception {
		// An uploadIntervalSecs of 1 makes uploads come soon enough for the test to wait on them.
		boot("key-1", "{\"analytics\":{\"uploadIntervalSecs\":1}}", "analytics");
		server.failNext(1); // the first upload fails and is tried again
		Galnofen.logStartSession(activity);
		Galnofen.logEvent("level_up", Collections.singletonMap("level", "3"));
		Galnofen.logEndSession(activity);
		// Three events, session start, level_up and session end, each with the same sid as the
		// first event.
		assertTrue(TestSdk.await(() -> server.events().size() == 3));
		List<String> names = new ArrayList<String>();
		for (JsonObject event : server.events()) {
			names.add(event.get("ev").getAsString() + (event.has("params") ? event.get("params") : ""));
			assertEquals(server.events().get(0).get("sid"), event.get("sid"));
		}
		// Sorted because upload order is not asserted; params are appended as JSON, giving
		// level_up{"level":"3"}.
		Collections.sort(names);
		assertEquals(Arrays.asList("level_up{\"level\":\"3\"}", "sess.end", "sess.start"), names);
		// At least two logEvents calls, because the first was failed and had to be sent again.
		assertTrue(server.received("logEvents").size() >= 2);
		// The SDK's analytics database is named after the package; the await below passes once the
		// uploaded rows have been deleted.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("GalnofenAnalytics-" + app.getPackageName() + ".db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		assertTrue(TestSdk.await(() -> {
			try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM analytics", null)) {
				return cursor.moveToFirst() && cursor.getInt(0) == 0;
			}
		}));
		db.close();
	}

	@Test
	public void actionsAreMappedReportedAndRemovedWhenAcknowledged() throws Exception {
		// The ppa settings sit under a nested ppa key; two actions are mapped and unmapped is not.
		boot("key-1", "{\"ppa\":{\"ppa\":{\"mappings\":{\"level_complete\":\"PPA-LEVEL\",\"signup\":\"PPA-SIGNUP\"}}}}", "ppa");
		PpaPlugin ppa = (PpaPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("ppa");
		server.failNext(1); // refused for now: kept for the next send
		Galnofen.actionComplete("level_complete");
		assertTrue(TestSdk.await(() -> server.received("reportActions").size() == 1));
		// Waits after the refused send before checking that the store still holds one key for the
		// plugin, so the action was kept.
		Thread.sleep(300);
		assertEquals(1, Galnofen.INSTANCE.getStore().getKeys(ppa).size());

		Galnofen.actionComplete("signup");
		Galnofen.actionComplete("unmapped");
		// Only the two mapped actions reach the server. The stored keys empty out once
		// acknowledged, and hasAction is false for each acknowledged id.
		assertTrue(TestSdk.await(() -> server.actions().size() == 2));
		assertTrue(TestSdk.await(() -> Galnofen.INSTANCE.getStore().getKeys(ppa).isEmpty()));
		List<String> codes = new ArrayList<String>();
		for (JsonObject action : server.actions()) {
			codes.add(action.get("actionId").getAsString());
			assertFalse(ppa.hasAction(action.get("id").getAsString()));
		}
		Collections.sort(codes);
		assertEquals(Arrays.asList("PPA-LEVEL", "PPA-SIGNUP"), codes);
	}

	private AlertDialog versionDialog() throws Exception {
		// Triggers the check, then polls until the latest dialog exists and is showing, and
		// returns that dialog.
		Galnofen.checkVersionUpdate(activity);
		assertTrue(TestSdk.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newVersionUpdateOpensTheStore() throws Exception {
		boot("key-1", "{\"version\":{}}", "version");
		AlertDialog dialog = versionDialog();
		assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
		// The positive button leads to a market details intent for the package.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=galnofen.android", store.getDataString());
	}

	@Test
	public void criticalUpdateQuitFinishesTheActivity() throws Exception {
		// minVerCode 2 is above the versionCode 1 written by boot, and the dialog shown is titled
		// Critical Update.
		server.data().getAsJsonObject("version").addProperty("minVerCode", 2);
		boot("key-1", "{\"version\":{}}", "version");
		AlertDialog dialog = versionDialog();
		assertEquals("Critical Update", shadowOf(dialog).getTitle().toString());
		// The negative button quits, leaving the activity finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installReferrerIsSavedSentAndHandedToPlugins() throws Exception {
		// the system hands it to the receiver the manifest names, before the SDK boots
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dnews");
		List<String> receivers = new ArrayList<String>();
		// Checks that the manifest registers InstallationTrackingReceiver for the referrer action,
		// then calls onReceive directly, before boot.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(referral, 0)) {
			receivers.add(info.activityInfo.name);
		}
		assertTrue(receivers.contains(InstallationTrackingReceiver.class.getName()));
		new InstallationTrackingReceiver().onReceive(app, referral);
		boot("key-1", "{\"mdotm\":{},\"localytics\":{\"appKey\":\"lk-1\"}}", "mdotm", "localytics");
		assertTrue(TestSdk.await(() -> server.referrers().size() == 1));
		// The server gets the raw, still-encoded referrer string, while Localytics holds it
		// decoded.
		assertEquals("utm_source%3Dnews", server.referrers().get(0).get("referrer").getAsString());
		assertEquals("news", LocalyticsPlugin.retrieveReferralParams(app).get("utm_source"));

		// the MdotM install event waits for an activity
		Galnofen.onResume(activity);
		// The last child of the root view is taken as the WebView that loaded the install event;
		// its URL must name the install event and end with imei=0.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
		View last = root.getChildAt(root.getChildCount() - 1);
		String url = shadowOf((WebView) last).getLastLoadedUrl();
		assertTrue(url, url.contains("eventid=install") && url.endsWith("&imei=0"));
	}
}
