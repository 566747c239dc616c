package com.w3i.offerwall.ui;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import com.w3i.common.Log;
import com.w3i.offerwall.manager.OfferManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwuiDebugTest {
	@Test
	public void debug() throws Exception {
		new OfferwallScreensTest().setUp();
		for (int k = 0; k < 3; k++) OfferwallScreensTest.server.data().getAsJsonArray("offers").get(k).getAsJsonObject().addProperty("PurchasePrice", "0");
		Log.enableLogging(true);
		OfferwallScreensTest.publisher.showOfferWall();
		Intent intent = OfferwallScreensTest.nextStarted();
		Robolectric.buildActivity(OfferwallActivity.class, intent).setup().get();
		for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30); }
		System.out.println("RECEIVED " + OfferwallScreensTest.server.received("Qualified/Get"));
		System.out.println("SESSIONS " + OfferwallScreensTest.server.sessions());
		System.out.println("OFFERS " + OfferManager.getInstance().size());
	}
}
