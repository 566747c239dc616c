/*
 * Checks Envars start-up against the stub server. The context's bundle configuration seeds the
 * values, and the fetched document is merged over it, stored through Store and announced to
 * listeners. A second Envars built over the same Store and ApiManager starts from the stored
 * document. It updates once the server answers after one failed request.
 */
package galnofen.android.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.GalnofenContextImpl;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.concurrent.ApiThreadPoolExecutor;
import galnofen.android.core.configuration.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EnvarsTest {

    @Test
    public void bundleIsSeedFetchedDocumentIsMergedKeptAndAnnounced() throws Exception {
        StubServer server = StubServer.start();
        // Clears stub state left by other tests, so the first fetch returns the stub's default
        // document.
        server.reset();
        GalnofenContextImpl context = new GalnofenContextImpl(RuntimeEnvironment.getApplication(), new Configuration() {
            public String getApiKey() {
                return "test-key";
            }

            public String getBundleConfiguration() {
                // Bundle seed: the server is expected to replace limit 9, while bundled has no
                // server value and must survive the merge.
                return "{\"inbox\":{\"limit\":9,\"bundled\":true}}";
            }
        });
        ApiManager apiManager = new ApiManager(new ApiThreadPoolExecutor(2, 4, 10L, 30L, TimeUnit.SECONDS), context);
        Store store = new Store(context);

        Envars envars = new Envars(store, apiManager, context, null);
        final CountDownLatch changed = new CountDownLatch(1);
        envars.addListeners(new EnvarsListener() {
            public void onEnvarsChange() {
                changed.countDown();
            }
        });
        envars.init();
        // Waits for the listener, which fires after the fetched document is merged.
        assertTrue(changed.await(10, TimeUnit.SECONDS));
        // The server's limit 5 wins over the bundle's 9, while bundled stays true.
        assertEquals(5, envars.getJson("inbox").getInt("limit"));
        assertTrue(envars.getJson("inbox").getBoolean("bundled"));
        // A section absent from both sources gives null.
        assertNull(envars.getJson("absent"));

        // a later start is seeded from the stored document until the server answers (after a retry)
        server.setEnvars(JsonParser.parseString("{\"inbox\":{\"limit\":7}}").getAsJsonObject());
        // The next request fails once, so the fetch needs a retry before the server's limit 7
        // arrives.
        server.failNext(1);
        Envars next = new Envars(store, apiManager, context, null);
        final CountDownLatch nextChanged = new CountDownLatch(1);
        next.addListeners(new EnvarsListener() {
            public void onEnvarsChange() {
                nextChanged.countDown();
            }
        });
        next.init();
        // Right after init, before the server answers, the value comes from the document the first
        // Envars stored.
        assertEquals(5, next.getJson("inbox").getInt("limit"));
        assertTrue(nextChanged.await(10, TimeUnit.SECONDS));
        assertEquals(7, next.getJson("inbox").getInt("limit"));
        // bundled still comes from the bundle seed after the new document is merged.
        assertTrue(next.getJson("inbox").getBoolean("bundled"));
        // Shuts the shared ApiManager down once both instances are done with it.
        apiManager.purge();
    }
}
