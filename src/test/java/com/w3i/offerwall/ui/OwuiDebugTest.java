package com.w3i.offerwall.ui;

import com.w3i.offerwall.manager.PublisherSharedDataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OwuiDebugTest {
	@Test
	public void debug() throws Exception {
		OfferwallScreensTest t = new OfferwallScreensTest();
		t.setUp();
		System.out.println("CTX " + PublisherSharedDataManager.getContext() + " app " + RuntimeEnvironment.getApplication() + " appctx " + RuntimeEnvironment.getApplication().getApplicationContext());
		t.featuredOfferViolationIsShown();
		t.tearDown();
	}
}
