/*
 * Runs purchases end to end through the Amazon, Samsung and Google store plugins against the stub
 * server. The store SDKs answer as each test sets them, and Google's market billing service is
 * bound in-process. setUp resets the stub, maps stars_5 to the Samsung store, binds the market
 * service, registers the billing receiver and adds the purchase callback. Tests then set the
 * store's answer, boot, buy, and check both the single callback and the transaction the stub
 * recorded. tearDown restores the store answers and purges the SDK, so each test starts from the
 * same state.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.MarketBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsungapps.plasma.Plasma;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TestSdk;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.iap.Iap;
import galnofen.android.iap.IapStore;
import galnofen.android.iap.IapTransaction;
import galnofen.android.iap.PurchaseCallback;
import galnofen.android.plugins.googleiap.BillingReceiver;
import galnofen.android.plugins.googleiap.BillingService;
import galnofen.android.plugins.googleiap.Consts;
import stubserver.StubServer;

/**
 * G13 through each store plugin: Iap.requestPurchase, iapBeginTx, the store stand-in, iapEndTx and
 * iapAckEndTx on the stand-in server, then the PurchaseCallback.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IapPluginsTest {

	/**
	 * Sections that configure the three store plugins; Samsung's section needs an itemGroupId.
	 */
	private static final String ENVARS = "{\"amazoniap\":{},\"samsungiap\":{\"itemGroupId\":\"100000000001\"},\"googleiap\":{}}";

	/**
	 * Callback results, appended by the purchase callback and read by the polling in awaitMain,
	 * hence the synchronized list.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	/**
	 * Start id for each billing service command run by awaitMain, incremented per command.
	 */
	private int startId = 1;

	private final PurchaseCallback callback = new PurchaseCallback() {
		public void onPurchaseComplete(String sku) {
			calls.add("complete " + sku);
		}

		public void onPurchaseFail(String sku, GalnofenException e) {
			calls.add("fail " + sku);
		}

		public void onPurchaseCancel(String sku) {
			calls.add("cancel " + sku);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start().reset();
		// stars_5 is a Samsung product with its own store sku; the other skus used below come from
		// the stub's data or are added by a test.
		StubServer.start().data().getAsJsonObject("iap").add("stars_5",
				JsonParser.parseString("{\"appStore\":\"samsung\",\"appStoreSku\":\"000000000005\"}"));
		// the market of an earlier test is gone
		new BillingService().onServiceDisconnected(null);
		// Binding the market billing service returns this in-process service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "MarketBillingService"),
				new MarketBillingService(app));
		// the manifest's receiver, which Robolectric does not register from the resources apk
		IntentFilter market = new IntentFilter(Consts.ACTION_NOTIFY);
		market.addAction(Consts.ACTION_RESPONSE_CODE);
		market.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Registered as exported, so the market's broadcasts reach the billing receiver.
		app.registerReceiver(new BillingReceiver(), market, Context.RECEIVER_EXPORTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A purchase only starts when a callback is registered, as withoutACallbackNothingIsBought
		// shows.
		Galnofen.addCallback(callback);
	}

	@After
	public void tearDown() {
		// Resets each store's answer so a paid setting in one test does not carry over to the
		// next.
		PurchasingManager.setAnswerForTests(PurchaseRequestStatus.FAILED);
		Plasma.setAnswerForTests(100);
		MarketBillingService.setPaidForTests(false);
		Galnofen.removeCallback(callback);
		Galnofen.purgeInstance();
	}

	private void boot() throws Exception {
		TestSdk.boot(ENVARS);
		// the google plugin's billing check comes back on the main thread
		awaitMain(() -> true);
	}

	/**
	 * Makes the package manager report an installed package; the Amazon tests install the Amazon
	 * store's package so that its plugin is available.
	 */
	private static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Runs the main looper, and the billing service commands Android would start, until the
	 * condition holds (10 s at most).
	 */
	private boolean awaitMain(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms, about 10 s in all, and it stops as soon as the condition
		// holds.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Android would run started services itself; here each started BillingService intent
			// is run as a created service with a fresh start id.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				Robolectric.buildService(BillingService.class, intent).create().startCommand(0, startId++);
			}
			Thread.sleep(50);
		}
		// Checked once more, so a condition met during the last sleep still counts.
		return condition.call();
	}

	/**
	 * Scans the stub's transactions for the app sku; with several matches the last one found is
	 * kept, and no match gives null.
	 */
	private static JsonObject transaction(String appSku) {
		JsonObject found = null;
		for (JsonObject tx : StubServer.start().transactions().values()) {
			if (appSku.equals(tx.get("appSku").getAsString())) {
				found = tx;
			}
		}
		return found;
	}

	/**
	 * Buys appSku and waits for the callback and for the server's acknowledgement.
	 *
	 * @return the transaction as the server has it
	 */
	private JsonObject purchase(String appSku, String expectedCall) throws Exception {
		Iap.requestPurchase(appSku, activity);
		// Waits both for the callback and for the server to mark the transaction acknowledged, so
		// the checks that follow see its final state.
		assertTrue(awaitMain(() -> !calls.isEmpty() && transaction(appSku) != null
				&& "acknowledged".equals(transaction(appSku).get("state").getAsString())));
		// Exactly one callback was made, and it is the expected one.
		assertEquals(Collections.singletonList(expectedCall), calls);
		return transaction(appSku);
	}

	@Test
	public void amazonUnpaidPurchaseFails() throws Exception {
		installPackage("com.amazon.venezia");
		boot();
		// With the default FAILED answer the Amazon purchase fails, and both the status and the
		// store response say FAILED.
		JsonObject tx = purchase("gems_10", "fail gems_10");
		assertEquals("FAILED", tx.get("purchaseStatus").getAsString());
		assertEquals("FAILED", tx.getAsJsonObject("purchaseResponse").get("purchaseRequestStatus").getAsString());
	}

	@Test
	public void amazonPaidPurchaseCompletesAfterTheServerAcknowledges() throws Exception {
		installPackage("com.amazon.venezia");
		PurchasingManager.setAnswerForTests(PurchaseRequestStatus.SUCCESSFUL);
		boot();
		JsonObject tx = purchase("gems_10", "complete gems_10");
		assertEquals("COMPLETED", tx.get("purchaseStatus").getAsString());
		// The store sku in the response differs from the app sku gems_10, so the purchase went
		// through the app-to-store sku mapping.
		assertEquals("gems.10", tx.getAsJsonObject("purchaseResponse").get("sku").getAsString());
		assertTrue(tx.getAsJsonObject("purchaseResponse").has("purchaseToken"));
	}

	@Test
	public void amazonWithoutTheStoreAppIsNotAvailable() throws Exception {
		boot();
		JsonObject tx = purchase("gems_10", "fail gems_10");
		// Without the Amazon store package installed the purchase fails, and the stub records
		// IAP_NOT_AVAILABLE.
		assertEquals("IAP_NOT_AVAILABLE", tx.get("sdkError").getAsString());
	}

	@Test
	public void samsungUnpaidPurchaseIsCanceled() throws Exception {
		boot();
		// With the answer that tearDown sets, the Samsung purchase ends canceled.
		JsonObject tx = purchase("stars_5", "cancel stars_5");
		assertEquals("CANCELED", tx.get("purchaseStatus").getAsString());
	}

	@Test
	public void samsungPaidPurchaseCompletes() throws Exception {
		Plasma.setAnswerForTests(0);
		boot();
		JsonObject tx = purchase("stars_5", "complete stars_5");
		// The response carries the store sku that setUp gave stars_5.
		assertEquals("000000000005", tx.getAsJsonObject("purchaseResponse").get("itemId").getAsString());
		assertTrue(tx.getAsJsonObject("purchaseResponse").has("paymentId"));
	}

	@Test
	public void samsungFailureStatusFails() throws Exception {
		// Answer 1 gives a failed purchase, unlike the default answer, which gives a cancel.
		Plasma.setAnswerForTests(1);
		boot();
		assertEquals("FAILED", purchase("stars_5", "fail stars_5").get("purchaseStatus").getAsString());
	}

	/** The buy page takes a while to open, as a call to the market app may. */
	public static class SlowBuyPageActivity extends Activity {
		@Override
		public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues,
				int extraFlags) throws IntentSender.SendIntentException {
			try {
				// Delays opening the buy page by 200 ms before the normal start.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
	}

	@Test
	public void googleUnpaidPurchasesInARowAreEachCanceled() throws Exception {
		// Purchases start from the slow activity.
		activity = Robolectric.buildActivity(SlowBuyPageActivity.class).setup().get();
		boot();
		for (int i = 1; i <= 3; i++) {
			String sku = "gold_" + i;
			// Each round adds its own Google product, so three separate transactions are bought in
			// a row.
			StubServer.start().data().getAsJsonObject("iap").add(sku,
					JsonParser.parseString("{\"appStore\":\"google\",\"appStoreSku\":\"com.example." + sku + "\"}"));
			// Cleared so that purchase checks only this round's callback.
			calls.clear();
			JsonObject tx = purchase(sku, "cancel " + sku);
			assertEquals("CANCELED", tx.get("purchaseStatus").getAsString());
			assertEquals("google", tx.get("appStore").getAsString());
		}
	}

	@Test
	public void googlePaidPurchaseCompletesWithTheSignedOrder() throws Exception {
		MarketBillingService.setPaidForTests(true);
		boot();
		JsonObject tx = purchase("gold_100", "complete gold_100");
		assertEquals("COMPLETED", tx.get("purchaseStatus").getAsString());
		// signedData is a JSON string whose first order names the product bought.
		JsonObject order = JsonParser.parseString(tx.getAsJsonObject("purchaseResponse").get("signedData").getAsString())
				.getAsJsonObject().getAsJsonArray("orders").get(0).getAsJsonObject();
		assertEquals("com.example.gold100", order.get("productId").getAsString());
		// The order's developer payload is the transaction id, which ties the market order to the
		// server transaction.
		assertEquals(tx.get("txId").getAsString(), order.get("developerPayload").getAsString());
		assertTrue(tx.getAsJsonObject("purchaseResponse").has("signature"));
	}

	@Test
	public void googleWithoutMarketBillingIsNotAvailable() throws Exception {
		// Binding the market billing action fails, so the Google plugin reports IAP_NOT_AVAILABLE.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		boot();
		JsonObject tx = purchase("gold_100", "fail gold_100");
		assertEquals("IAP_NOT_AVAILABLE", tx.get("sdkError").getAsString());
	}

	@Test
	public void serverErrorIsRetried() throws Exception {
		boot();
		// Waits for the envars fetch, so the single failure set next falls on the purchase's
		// request rather than on the fetch.
		assertTrue(awaitMain(() -> !StubServer.start().received("getEnvars").isEmpty()));
		StubServer.start().failNext(1);
		assertEquals("CANCELED", purchase("stars_5", "cancel stars_5").get("purchaseStatus").getAsString());
		// iapBeginTx arrives twice: the failed call and its retry.
		assertEquals(2, StubServer.start().received("iapBeginTx").size());
	}

	@Test
	public void withoutACallbackNothingIsBought() throws Exception {
		boot();
		Galnofen.removeCallback(callback);
		Iap.requestPurchase("stars_5", activity);
		// Gives background work a second, then runs the main looper, before checking that no
		// transaction reached the stub and no callback ran.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, StubServer.start().transactions().size());
		assertEquals(Collections.emptyList(), calls);
	}

	@Test
	public void unknownSkuFailsWithoutAStorePurchase() throws Exception {
		boot();
		// An app sku the stub does not know fails through the callback without creating a
		// transaction.
		Iap.requestPurchase("nothing_here", activity);
		assertTrue(awaitMain(() -> !calls.isEmpty()));
		assertEquals(Collections.singletonList("fail nothing_here"), calls);
		assertEquals(0, StubServer.start().transactions().size());
	}

	/** Iap's state as a new process has it: not initialised (its store would be the last boot's). */
	private static void newIapProcess() throws Exception {
		// Clears Iap's static initialized flag through reflection, so the next boot initialises
		// Iap again.
		Field initialized = Iap.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
	}

	private static List<IapTransaction> stored() {
		// Transactions kept in the SDK's store.
		return new IapStore(Galnofen.INSTANCE.getStore()).getAll();
	}

	@Test
	public void paidPurchaseTheServerMissedIsResumedAfterARestart() throws Exception {
		newIapProcess();
		boot();
		Plasma.setAnswerForTests(0);
		Iap.requestPurchase("stars_5", activity);
		// the store's answer waits on the main thread while the server goes down
		assertTrue(TestSdk.await(() -> !stored().isEmpty() && stored().get(0).getTransactionState() == IapTransaction.TransactionState.Checkout));
		// The next three requests fail, so all three iapEndTx attempts fail.
		StubServer.start().failNext(3);
		assertTrue(awaitMain(() -> StubServer.start().received("iapEndTx").size() == 3));
		// After those failures the transaction is kept as PendingVerify, and no callback has run.
		assertEquals(IapTransaction.TransactionState.PendingVerify, stored().get(0).getTransactionState());
		assertEquals(Collections.emptyList(), calls);

		// Purging and resetting the flag makes the following boot behave as a restarted process.
		Galnofen.purgeInstance();
		newIapProcess();
		boot();
		// the preloaded store plugin's init resumes the kept transaction
		assertTrue(awaitMain(() -> !calls.isEmpty() && stored().isEmpty()));
		assertEquals(Collections.singletonList("complete stars_5"), calls);
		JsonObject tx = transaction("stars_5");
		assertEquals("acknowledged", tx.get("state").getAsString());
		assertEquals("COMPLETED", tx.get("purchaseStatus").getAsString());
		// Four iapEndTx calls, three failed before the restart and one after it, while iapBeginTx
		// was not repeated.
		assertEquals(4, StubServer.start().received("iapEndTx").size());
		assertEquals(1, StubServer.start().received("iapBeginTx").size());
	}
}
