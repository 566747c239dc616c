package com.w3i.offerwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.egoclean.android.widget.flinger.ViewFlinger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.w3i.common.AsyncTaskManager;
import com.w3i.common.BaseAsyncTask;
import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.custom.views.CustomImageView;
import com.w3i.offerwall.dialogs.custom.CTADialog;
import com.w3i.offerwall.dialogs.custom.CTADialogTitle;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.dialogs.custom.OfferLayout;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.SelectedCurrencyManager;
import com.w3i.offerwall.manager.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import galnofen.android.core.TestSdk;
import stubserver.StubServer;

/**
 * The offer wall screens driven as a user drives them, against the stand-in server: W3 offer wall,
 * W4 featured dialog, W5 proceed, W6 video offer, W9 history, W10 help and privacy.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallScreensTest {

	static StubServer server;
	static Application app;
	static W3iPublisher publisher;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Tests edit server.data() in place before opening screens, so each one relies on this
		// reset to start again from the same three offers.
		server.reset();
		// The reset server has forgotten the sessions a previous test opened.
		SessionManager.clearSession();
		app = RuntimeEnvironment.getApplication();
		// The app id and name are asserted again in the wall's title and in the support mail body,
		// so change them together.
		ApplicationInputs inputs = new ApplicationInputs();
		inputs.setAppId(42);
		inputs.setPackageName("com.example.game");
		inputs.setApplicationName("Test App");
		inputs.setPublisherUserId("user-1");
		publisher = new W3iPublisher(app, inputs);
	}

	@After
	public void tearDown() throws Exception {
		// Lets the last batch of requests end, so the next test starts with an idle task queue.
		waitFor(() -> BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		// The managers are process-wide singletons; without clearing, the next test's size waits
		// would count this test's offers and history.
		OfferManager.getInstance().clear();
		HistoryManager.getInstance().clear();
	}

	/**
	 * Runs the main looper until the condition holds, and fails the test when TestSdk.idleUntil
	 * returns false.
	 */
	static void waitFor(Callable<Boolean> condition) {
		assertTrue(TestSdk.idleUntil(condition));
	}

	/**
	 * Depth-first with the root before its children, so get(0) is the outermost match in a window.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		// A ListView's children are not walked; rows are built from the adapter by row(), so a
		// screen search sees only its fixed parts.
		if (root instanceof ViewGroup && !(root instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return out;
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		for (TextView t : views(root, TextView.class)) {
			out.add(t.getText().toString());
		}
		return out;
	}

	static TextView text(View root, String text) {
		for (TextView t : views(root, TextView.class)) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		// fail throws, so the null below is never returned; the message lists every text the
		// screen held.
		fail("no view shows " + text + " in " + texts(root));
		return null;
	}

	/**
	 * Takes the intent off the started-activity queue, so each call gives the next one; the peek
	 * calls in waits leave it there for this to take.
	 */
	static Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** W3 entry point: showOfferWall() starts the offer wall, which loads the first page. */
	static OfferwallActivity openOfferWall(int offers) throws Exception {
		publisher.showOfferWall();
		Intent intent = nextStarted();
		assertEquals(OfferwallActivity.class.getName(), intent.getComponent().getClassName());
		OfferwallActivity wall = Robolectric.buildActivity(OfferwallActivity.class, intent).setup().get();
		// Waits for the first page and for the task queue to go idle, so later clicks do not run
		// against a load still in flight.
		waitFor(() -> OfferManager.getInstance().size() == offers && BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		return wall;
	}

	static ListView list(Activity activity) {
		return views(activity.getWindow().getDecorView(), ListView.class).get(0);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on each call, so its texts follow
		// the current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** The load more button in the list's footer row, after the offers. */
	static View loadMore(ListView list) {
		// The footer is the adapter's last position, so getCount() is the offer count plus one;
		// with 3 offers the footer is position 3.
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	static void offerField(int index, String field, String value) {
		// Must run before the wall fetches its offers; index is the position in the served offers
		// array, which the tests also use as the row position.
		server.data().getAsJsonArray("offers").get(index).getAsJsonObject().addProperty(field, value);
	}

	// W3: the offers of Offer/Qualified/Get are listed; a row with a full message opens the
	// description screen; History and Close finish the wall.
	@Test
	public void offerWallListsOffersAndOpensDescription() throws Exception {
		OfferwallActivity wall = openOfferWall(3);
		ListView list = list(wall);
		assertEquals(3, OfferManager.getInstance().size());
		assertTrue(texts(row(list, 0)).contains("Puzzle Quest"));
		assertTrue(texts(row(list, 0)).contains("+100"));
		assertTrue(texts(row(list, 1)).contains("Space Racer"));
		assertTrue(texts(wall.getWindow().getDecorView()).contains("Test App"));
		assertFalse(server.sessions().isEmpty());
		// Everything is loaded, so there is no load more button.
		assertEquals(View.GONE, loadMore(list).getVisibility());

		// Row 0 keeps its full message, so the click opens the description screen instead of
		// saving a click.
		list.performItemClick(row(list, 0), 0, 0);
		Intent description = nextStarted();
		assertEquals(OfferDescriptionActivity.class.getName(), description.getComponent().getClassName());
		assertEquals("Puzzle Quest", OfferManager.getInstance().getSelectedOffer().getDisplayName());

		text(wall.getWindow().getDecorView(), "History").performClick();
		assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(wall.isFinishing());
	}

	// W3: more offers than a page: the load more row fetches the rest and then hides.
	@Test
	public void offerWallLoadsMoreOffers() throws Exception {
		// Twelve copies of offer 1, with ids 104 to 115, make 15 offers: the first page holds 10
		// and load more fetches the last 5.
		for (int id = 104; id < 116; id++) {
			JsonObject copy = server.data().getAsJsonArray("offers").get(1).getAsJsonObject().deepCopy();
			copy.addProperty("Id", id);
			copy.addProperty("DisplayName", "Offer " + id);
			server.data().getAsJsonArray("offers").add(copy);
		}
		OfferwallActivity wall = openOfferWall(10);
		ListView list = list(wall);
		View loadMore = loadMore(list);
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		loadMore.performClick();
		waitFor(() -> OfferManager.getInstance().size() == 15 && BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		// The footer is not an offer, so it is taken off the count.
		assertEquals(15, list.getAdapter().getCount() - 1);
		assertTrue(texts(row(list, 14)).contains("Offer 115"));
		// This checks the footer view taken before the click, so the adapter must keep that same
		// view rather than build a new one.
		assertEquals(View.GONE, loadMore.getVisibility());
	}

	// W3 + W5: a row without a full message saves the click at once; its redirect goes to the market.
	@Test
	public void offerWithoutDescriptionSavesClick() throws Exception {
		// An empty full message makes the row save the click directly instead of opening the
		// description.
		offerField(1, "FullConversionActionMessage", "");
		OfferwallActivity wall = openOfferWall(3);
		ListView list = list(wall);

		list.performItemClick(row(list, 1), 1, 1);
		// The click reaches the server first and the redirect is started afterwards, so both are
		// waited for in turn.
		waitFor(() -> server.clicks().size() == 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.spaceracer", market.getDataString());
		assertEquals(102, server.clicks().get(0).getAsJsonObject().get("Id").getAsInt());
	}

	// W4: the featured dialog shows the server's title and offer; "Get It!" opens the description.
	@Test
	public void featuredOfferDialogGetItOpensDescription() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		publisher.showFeaturedOffer(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertTrue(dialog.isShowing());
		text(root, "Featured offer");
		text(root, "Puzzle Quest");
		text(root, "Install Puzzle Quest and earn 100 Coins.");
		// The dialog's own title view must follow setTitle, spannable titles included.
		dialog.setTitle(new SpannableString("Today's offer"));
		text(root, "Today's offer");

		text(root, "Get It!").performClick();
		assertFalse(dialog.isShowing());
		Intent description = nextStarted();
		assertEquals(OfferDescriptionActivity.class.getName(), description.getComponent().getClassName());
		assertTrue((description.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// W4 then W3: the featured offer's default currency is its second one, which the wall's
	// one-currency offers lack; their rows show no amount.
	@Test
	public void featuredSecondCurrencyThenOfferWall() throws Exception {
		// Offer 0 has two currencies; moving IsDefault to the second makes the featured offer
		// select it.
		JsonArray currencies = server.data().getAsJsonArray("offers").get(0).getAsJsonObject().getAsJsonArray("Currencies");
		currencies.get(0).getAsJsonObject().addProperty("IsDefault", false);
		currencies.get(1).getAsJsonObject().addProperty("IsDefault", true);
		publisher.showFeaturedOffer(Robolectric.buildActivity(Activity.class).setup().get());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog);
		// SelectedCurrencyManager is a singleton tearDown leaves alone, so the finally puts index
		// 0 back for the tests that follow.
		try {
			ListView list = list(openOfferWall(3));
			assertTrue(texts(row(list, 0)).contains("+5"));
			// A one-currency offer has no amount in the selected second currency, so only the sign
			// is shown.
			assertTrue(texts(row(list, 1)).contains("+"));
		} finally {
			SelectedCurrencyManager.getInstance().setSelectedCurrencyIndex(0);
		}
	}

	// W4 path: a server violation is shown in a dialog and no featured dialog opens without an offer.
	@Test
	public void featuredOfferViolationIsShown() throws Exception {
		JsonObject violation = new JsonObject();
		violation.addProperty("Entity", "Offer");
		violation.addProperty("Message", "No featured offer today.");
		server.addNotice("Offer/Featured/Get", "Violations", violation);
		// With OfferId 999 the featured offer is none of the served ones, so the violation is all
		// there is to show.
		server.data().getAsJsonObject("featured").addProperty("OfferId", 999);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		publisher.showFeaturedOffer(activity);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert's title comes from the violation's Entity and its message from Message.
		assertEquals("Offer", shadowOf(alert).getTitle().toString());
		assertEquals("No featured offer today.", shadowOf(alert).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog);
	}

	// W4 path: a featured offer asked for while an immediate task (an image download) runs is still fetched.
	@Test
	public void featuredOfferAskedDuringImageDownloadIsShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// shouldExecute blocks until release is counted down, keeping an immediate task running
		// while the featured offer is asked for.
		AsyncTaskManager.getInstance().executeImmediate(new Request() {
			@Override
			public boolean shouldExecute() {
				running.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching InterruptedException clears.
					Thread.currentThread().interrupt();
				}
				return false;
			}

			@Override
			public void generateRequest() {
			}

			@Override
			public Response generateResponse() {
				return null;
			}
		});
		// Without this wait the featured offer could be asked for before the blocker starts, and
		// the overlap would go untested.
		running.await();
		publisher.showFeaturedOffer(activity);
		// Released only after the request is made, so the featured fetch has to get past a busy
		// immediate task.
		release.countDown();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeaturedOfferDialog);
	}

	// W5: proceed on the description screen saves the click, opens the market and finishes.
	@Test
	public void descriptionProceedSavesClickAndOpensMarket() throws Exception {
		OfferwallActivity wall = openOfferWall(3);
		ListView list = list(wall);
		list.performItemClick(row(list, 0), 0, 0);
		OfferDescriptionActivity description = Robolectric.buildActivity(OfferDescriptionActivity.class, nextStarted()).setup().get();
		View root = description.getWindow().getDecorView();
		text(root, "Puzzle Quest");

		root.findViewById(3006).performClick();
		// Saving the click is asynchronous, so the screen finishes only after the server answers.
		waitFor(() -> description.isFinishing());
		assertEquals(1, server.clicks().size());
		Intent market = nextStarted();
		assertEquals("market://details?id=com.example.puzzlequest", market.getDataString());
	}

	// W9: history lists the clicks the server saved; Rewards goes back to the offer wall.
	@Test
	public void historyShowsSavedClicks() throws Exception {
		// With no full message the click is saved at once, which gives the history one entry.
		offerField(0, "FullConversionActionMessage", "");
		OfferwallActivity wall = openOfferWall(3);
		ListView list = list(wall);
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> server.clicks().size() == 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Takes the market intent off the queue so the next one is the history screen.
		nextStarted();

		text(wall.getWindow().getDecorView(), "History").performClick();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, nextStarted()).setup().get();
		waitFor(() -> HistoryManager.getInstance().size() == 1 && BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		View root = history.getWindow().getDecorView();
		List<String> shown = texts(root);
		assertTrue(shown.toString(), shown.contains("Name") && shown.contains("Status"));
		assertTrue(shown.toString(), shown.contains("Puzzle Quest"));
		assertTrue(shown.toString(), shown.contains("100 Coins"));
		assertTrue(shown.toString(), shown.contains("Pending"));

		text(root, "Rewards").performClick();
		assertEquals(OfferwallActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}

	// W9 path: no clicks yet gives only the header and no load more row.
	@Test
	public void emptyHistoryShowsHeaderOnly() throws Exception {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// A size of 0 cannot tell loaded from not yet loaded, so the wait is on the history
		// request reaching the server.
		waitFor(() -> !server.received("Offer/History/Get").isEmpty() && BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING);
		List<String> shown = texts(history.getWindow().getDecorView());
		assertTrue(shown.contains("Reward"));
		assertEquals(0, HistoryManager.getInstance().size());
		assertFalse(HistoryManager.getInstance().hasMore());
	}

	// W10: Privacy opens the privacy page; "?" asks, then Continue sends the support e-mail.
	@Test
	public void helpAndPrivacy() throws Exception {
		OfferwallActivity wall = openOfferWall(3);
		View root = wall.getWindow().getDecorView();

		root.findViewById(OfferwallBottomBar.ID_PRIVACY).performClick();
		Intent privacy = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://api.northwind.example/AfppApi/PrivacyPolicy.aspx?PlatformType=2", privacy.getDataString());

		root.findViewById(OfferwallBottomBar.ID_QUESTION_MARK).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reward Questions", shadowOf(ask).getTitle().toString());
		Button proceed = ask.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Continue", proceed.getText().toString());
		proceed.performClick();
		// AlertDialog delivers button clicks through a Handler message, so the main looper has to
		// run before the mail intent exists.
		shadowOf(Looper.getMainLooper()).idle();

		Intent mail = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@northwind.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("[Test App]"));
		assertTrue(body, body.contains("AppId: [42]"));
	}

	// W10 path: offline, Privacy and "?" show the no-network dialog and open nothing.
	@Test
	public void offlineShowsNoNetworkDialog() throws Exception {
		OfferwallActivity wall = openOfferWall(3);
		View root = wall.getWindow().getDecorView();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connectivity.
		shadowOf(cm).setActiveNetworkInfo(null);

		root.findViewById(OfferwallBottomBar.ID_PRIVACY).performClick();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Acme Offers", shadowOf(offline).getTitle().toString());
		assertEquals("No Network Connectivity", shadowOf(offline).getMessage().toString());
		root.findViewById(OfferwallBottomBar.ID_QUESTION_MARK).performClick();
		assertEquals("No Network Connectivity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither button started an activity while offline.
		assertNull(shadowOf(wall).getNextStartedActivity());
	}

	/** W5 to W6: a click on the video offer starts the video screen, which resolves the redirect. */
	static ComplexVideoOfferActivity startVideo() throws Exception {
		// With no full message the click goes straight to the video redirect.
		offerField(2, "FullConversionActionMessage", "");
		OfferwallActivity wall = openOfferWall(3);
		ListView list = list(wall);
		list.performItemClick(row(list, 2), 2, 2);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(ComplexVideoOfferActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(103, intent.getLongExtra("ParentOfferId", 0));
		// The controller is kept so tests can drive pause and resume on the video screen.
		videoScreen = Robolectric.buildActivity(ComplexVideoOfferActivity.class, intent).setup();
		ComplexVideoOfferActivity activity = videoScreen.get();
		VideoView video = video(activity);
		// The video address arrives with the resolved redirect, so playback starts only after
		// that.
		waitFor(() -> "https://api.w3i.com/Video/trailer103.mp4".equals(shadowOf(video).getVideoURIString()));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		return activity;
	}

	/**
	 * Set by startVideo in each test that uses it.
	 */
	static ActivityController<ComplexVideoOfferActivity> videoScreen;

	static VideoView video(Activity activity) {
		return views(activity.getWindow().getDecorView(), VideoView.class).get(0);
	}

	static CTADialog complete(VideoView video) throws Exception {
		// Completion is fired by hand with a null MediaPlayer, and the dialog is waited for
		// because it is built asynchronously.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CTADialog && ShadowDialog.getLatestDialog().isShowing());
		return (CTADialog) ShadowDialog.getLatestDialog();
	}

	static List<String> pages(CTADialog dialog) {
		List<String> out = new ArrayList<>();
		for (ViewFlinger flinger : views(dialog.getWindow().getDecorView(), ViewFlinger.class)) {
			for (int i = 0; i < flinger.getChildCount(); i++) {
				// Any flinger child that is not an OfferLayout is listed as "progress".
				out.add(flinger.getChildAt(i) instanceof OfferLayout ? ((OfferLayout) flinger.getChildAt(i)).getCTAOffer().getDisplayName() : "progress");
			}
		}
		return out;
	}

	static OfferLayout page(CTADialog dialog, String name) {
		for (OfferLayout offer : views(dialog.getWindow().getDecorView(), OfferLayout.class)) {
			if (name.equals(offer.getCTAOffer().getDisplayName())) {
				return offer;
			}
		}
		fail("no page " + name);
		return null;
	}

	// W6: the video plays; on completion the CTA dialog shows the CTA offers and Replay, the action
	// is taken once, the balance is redeemed and shown, and the app's listener hears of it.
	@Test
	public void videoOfferShowsCtaDialogAndRedeems() throws Exception {
		List<String> redeemed = new ArrayList<>();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Redeeming once before the video gives a first receipt, so the video's redemption is the
		// second call and receipt index 1.
		publisher.redeemCurrency(host, (W3iCurrencyListenerV2) (receipt, balances) -> redeemed.add(receipt + ":" + balances.get(0).getAmount()));
		waitFor(() -> redeemed.size() == 1);

		ComplexVideoOfferActivity activity = startVideo();
		VideoView video = video(activity);
		CTADialog dialog = complete(video);
		// The CTA pages and the second redemption arrive separately, so both are waited for.
		waitFor(() -> pages(dialog).equals(Arrays.asList("Trailer Game", "Trailer Soundtrack", "Replay")) && redeemed.size() == 2);
		View root = dialog.getWindow().getDecorView();
		text(root, "Thanks for Watching");
		text(root, "10");
		text(root, "Coins!");
		assertEquals(1, server.received("Offer/Action/Put").size());
		assertEquals("Completed", server.clicks().get(0).getAsJsonObject().get("DisplayStatus").getAsString());
		assertEquals(server.receipts().get(1).get("ReceiptId").getAsString() + ":10", redeemed.get(1));

		// A CTA offer goes to its redirect URL and leaves the dialog.
		page(dialog, "Trailer Game").performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.trailergame", nextStarted().getDataString());
		// A CTA page that was opened is taken out of the flinger.
		assertEquals(Arrays.asList("Trailer Soundtrack", "Replay"), pages(dialog));

		// Replay plays again; the next completion reuses the offers and takes no second action.
		video.seekTo(5000);
		page(dialog, "Replay").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, video.getCurrentPosition());
		CTADialog again = complete(video);
		assertEquals(Arrays.asList("Trailer Soundtrack", "Replay"), pages(again));
		text(again.getWindow().getDecorView(), "10");
		// The second completion reuses the first CTA offers: no second action and no second
		// qualified fetch.
		assertEquals(1, server.received("Offer/Action/Put").size());
		assertEquals(1, server.received("CtaApiRestV1.svc/Offer/Qualified/Get").size());

		again.getWindow().getDecorView().findViewById(CTADialogTitle.ID_CLOSE).performClick();
		assertTrue(activity.isFinishing());
	}

	// W6 paths: no CTA offers leaves only Replay; a pause during playback restarts the video.
	@Test
	public void videoWithoutCtaOffersAndResume() throws Exception {
		// With no CtaOffers only the Replay page is built.
		server.data().getAsJsonArray("offers").get(2).getAsJsonObject().remove("CtaOffers");
		ComplexVideoOfferActivity activity = startVideo();
		VideoView video = video(activity);

		video.pause();
		// The activity going through pause and resume has to restart playback, so the state is
		// START again.
		videoScreen.pause().resume();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		CTADialog dialog = complete(video);
		// With one page the progress page stays before it and the flinger is kept on Replay.
		waitFor(() -> pages(dialog).contains("Replay") && views(dialog.getWindow().getDecorView(), ViewFlinger.class).get(0).getCurrentScreen() == 1);
		assertEquals(Arrays.asList("progress", "Replay"), pages(dialog));
		// the Replay page's icon comes from its fixed address
		waitFor(() -> ((BitmapDrawable) views(page(dialog, "Replay"), CustomImageView.class).get(0).getDrawable()).getBitmap() != null);
	}

	// W6 path: the CTA indicator's icons. Two views asking for one icon both get it and no failure is
	// heard; an icon address that answers with no content is heard as a failure.
	@Test
	public void iconDownloadsReportFailuresOnly() throws Exception {
		List<String> heard = new ArrayList<>();
		// Kept so its drawable can be checked after the shared download.
		CustomImageView second = new CustomImageView(app);
		new CustomImageView(app).setImageFromInternet("https://api.w3i.com/Images/twice.png", (view, ok) -> heard.add("first " + ok));
		second.setImageFromInternet("https://api.w3i.com/Images/twice.png", (view, ok) -> heard.add("second " + ok));
		// the downloads run one after another, so this one is answered last
		new CustomImageView(app).setImageFromInternet("https://api.w3i.com/Images/empty.png", (view, ok) -> heard.add("empty " + ok));
		waitFor(() -> heard.contains("empty false"));
		assertEquals(Arrays.asList("first true", "first true", "empty false"), heard);
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
	}

	// W6 path: a playback error closes the video screen.
	@Test
	public void videoErrorFinishes() throws Exception {
		ComplexVideoOfferActivity activity = startVideo();
		shadowOf(video(activity)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(activity.isFinishing());
		// An error finishes the screen without the CTA dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CTADialog);
	}
}
