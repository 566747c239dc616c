/*
 * Checks the offers plugin. getOffers keeps only the offering items whose zone a takeover plugin
 * can serve. showOffers loads the takeover at once when one item is left; when several are left it
 * shows a dialog picker of the item titles under messages.title. A picked item loads its zone's
 * takeover in GalnofenActivity. Every test formats ENVARS with a list of items, and some edit the
 * result to drop a section.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.Message;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.ui.ForceShowTakeoverListener;
import galnofen.android.core.ui.GalnofenActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OffersPluginTest {
	/**
	 * Zones more and help each have a configured web plugin, while zone none names only nosuch,
	 * which cannot serve; %s receives the comma-joined offering items.
	 */
	private static final String ENVARS = "{\"moreapps\":{\"url\":\"https://pages.example/more\"},"
			+ "\"customersupport\":{\"url\":\"https://pages.example/help\"},"
			+ "\"mediation\":{\"takeovers\":{\"more\":{\"plugins\":[\"moreapps\"]},\"help\":{\"plugins\":[\"customersupport\"]},"
			+ "\"none\":{\"plugins\":[\"nosuch\"]}}},"
			+ "\"offers\":{\"messages\":{\"title\":\"Earn coins\"},\"offeringItems\":[%s]}}";
	private static final String MORE = "{\"zone\":\"more\",\"title\":\"More games\"}";
	private static final String HELP = "{\"zone\":\"help\",\"title\":\"Help\"}";
	private static final String NONE = "{\"zone\":\"none\",\"title\":\"Nothing\"}";

	private Activity activity;

	/**
	 * Listener passed to showOffers; its message callbacks are empty and its takeover callbacks
	 * come from ForceShowTakeoverListener.
	 */
	private static class Offers extends ForceShowTakeoverListener implements OffersListener {
		public void onMessagesReceived(List<Message> messages) {
		}

		public void onMessagesFailed(GalnofenException e) {
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	@Test
	public void oneOfferLoadsItsTakeoverAtOnce() {
		// more can be served and none cannot, which leaves one offer.
		TestSdk.boot(String.format(ENVARS, MORE + "," + NONE));
		assertTrue(Galnofen.hasOffers());
		Galnofen.showOffers(new Offers(), activity);
		shadowOf(Looper.getMainLooper()).idle();
		// No picker is shown: the single offer's takeover starts GalnofenActivity directly.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GalnofenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void severalOffersShowAPickerOfTheZonesThatCanBeServed() throws Exception {
		TestSdk.boot(String.format(ENVARS, MORE + "," + NONE + "," + HELP));
		JSONArray items = Galnofen.getOffers().getJSONArray("offeringItems");
		// Of more, none and help, none is dropped, so help moves to index 1.
		assertEquals(2, items.length());
		assertEquals("help", items.getJSONObject(1).getString("zone"));

		Galnofen.showOffers(new Offers(), activity);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker carries the messages title and lists the two servable items by their titles.
		assertEquals("Earn coins", shadowOf(picker).getTitle().toString());
		assertEquals(2, shadowOf(picker).getItems().length);
		assertEquals("Help", shadowOf(picker).getItems()[1].toString());

		// Picking Help loads the help zone's takeover.
		shadowOf(picker).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GalnofenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void severalOffersWithoutAMessageShowAPickerWithAPlainTitle() {
		// Dropping messages leaves the picker titled with the plain string title.
		TestSdk.boot(String.format(ENVARS, MORE + "," + HELP).replace("\"messages\":{\"title\":\"Earn coins\"},", ""));
		Galnofen.showOffers(new Offers(), activity);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("title", shadowOf(picker).getTitle().toString());
		assertEquals(2, shadowOf(picker).getItems().length);
	}

	@Test
	public void offersWithoutItemsHaveNoneButKeepTheirMessage() throws Exception {
		// Removes offeringItems entirely while keeping messages.
		TestSdk.boot(String.format(ENVARS, "").replace(",\"offeringItems\":[]", ""));
		assertFalse(Galnofen.hasOffers());
		// getOffers still returns an empty offeringItems array along with the messages section.
		assertEquals(0, Galnofen.getOffers().getJSONArray("offeringItems").length());
		assertEquals("Earn coins", Galnofen.getOffers().getJSONObject("messages").getString("title"));
	}
}
