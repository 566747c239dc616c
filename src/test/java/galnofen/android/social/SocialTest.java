/*
 * Robolectric tests of Facebook login through Social.fbAccess. The shadow activity exposes the
 * authorize intent, and the test feeds the answer back through Galnofen.onActivityResult with the
 * same request code. The listener writes each callback into heard, and an error with a null
 * Facebook object is recorded as a distinct entry. Each test creates a fresh activity and purges
 * the SDK afterwards.
 */
package galnofen.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.facebook.FacebookListener;

/**
 * G14: Facebook login, cancel, error and logout through Social and the facebook plugin; the
 * sign-in app's answer comes back through Galnofen.onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private final List<String> heard = new ArrayList<String>();
	private Activity activity;

	private final FacebookListener listener = new FacebookListener() {
		public void onFbReady(Facebook fb) {
			heard.add("ready");
		}

		public void onFbError(Facebook fb) {
			heard.add(fb == null ? "error without facebook" : "error");
		}

		public void onFbUserCancel(Facebook fb) {
			heard.add("cancel");
		}

		public void onFbLogout(Facebook fb) {
			heard.add("logout");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The envars carry appId 4242 and two permissions, which the authorize intent must show as
	 * client_id and as the comma-joined scope email,user_likes.
	 */
	private static void boot() {
		TestSdk.boot("{\"facebook\":{\"appId\":\"4242\",\"permissions\":[\"email\",\"user_likes\"]}}");
	}

	@After
	public void purge() {
		Galnofen.purgeInstance();
	}

	/**
	 * Starts the login and answers it as the sign-in app would.
	 */
	private void login(int resultCode, Intent answer) {
		// Boots only when the SDK is not yet ready, so a test that already booted keeps its
		// instance.
		if (!Galnofen.isReady()) {
			boot();
		}
		Social.fbAccess(activity, listener);
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Facebook.AUTHORIZE_ACTION, asked.intent.getAction());
		assertEquals("4242", asked.intent.getStringExtra("client_id"));
		assertEquals("email,user_likes", asked.intent.getStringExtra("scope"));
		// Passes back asked.requestCode so the SDK can match the answer to the request it started.
		Galnofen.onActivityResult(activity, asked.requestCode, resultCode, answer);
	}

	@Test
	public void loginThenLogout() {
		boot();
		assertFalse(Social.isFbLoggedIn());
		// A RESULT_OK answer carrying a token logs the user in.
		login(Activity.RESULT_OK, new Intent().putExtra(Facebook.TOKEN, "token-1"));
		assertTrue(Social.isFbLoggedIn());

		// a valid session is ready at once, without asking the sign-in app again
		Social.fbAccess(activity, listener);
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

		Social.fbLogout(activity, listener);
		assertFalse(Social.isFbLoggedIn());
		assertEquals(Arrays.asList("ready", "ready", "logout"), heard);
	}

	@Test
	public void canceledLogin() {
		login(Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList("cancel"), heard);
		assertFalse(Social.isFbLoggedIn());
	}

	@Test
	public void failedLogin() {
		// The same cancel code counts as an error rather than a cancel once the answer carries an
		// error extra.
		login(Activity.RESULT_CANCELED, new Intent().putExtra("error", "network"));
		assertEquals(Collections.singletonList("error"), heard);
		assertFalse(Social.isFbLoggedIn());
	}

	@Test
	public void noBootOrNoFacebookSettingsGivesAnError() {
		// Before any boot, and again after booting with no facebook settings, fbAccess reports
		// onFbError with a null Facebook object.
		Social.fbAccess(activity, listener);
		TestSdk.boot("{}");
		Social.fbAccess(activity, listener);
		assertEquals(Arrays.asList("error without facebook", "error without facebook"), heard);
		assertFalse(Social.isFbLoggedIn());
	}
}
