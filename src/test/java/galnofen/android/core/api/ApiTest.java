/*
 * Tests ApiManager against a local HTTP server that records every request body by command. Each
 * test builds a context with an API key and extra header params, plus a manager backed by a thread
 * pool. A request is built by chaining withMethod, withParams, retry settings and listeners before
 * execute, and Outcome captures whichever listener call ends it. The tests cover a pooled success
 * with header contents, retries after server errors, the report made when tries run out, and a
 * client error that is not retried.
 */
package galnofen.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.GalnofenContextImpl;
import galnofen.android.core.api.concurrent.ApiThreadPoolExecutor;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.GalnofenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /** Records the outcome of one request. */
    static class Outcome implements ApiListener {
        /**
         * Lets the pooled test wait for either listener call. The synchronous tests read the
         * fields right after execute, so with usingAsync(false) the listener has already run by
         * then.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Api success;
        Api failed;
        List<GalnofenException> exceptions;

        @Override
        public void apiSuccess(Api api) {
            success = api;
            done.countDown();
        }

        @Override
        public void apiFailed(Api api, List<GalnofenException> exceptions) {
            failed = api;
            this.exceptions = exceptions;
            done.countDown();
        }
    }

    private StubServer server;
    private GalnofenContextImpl context;
    private ApiManager manager;

    /**
     * A fresh context per test keeps header state from leaking between tests.
     */
    private ApiManager manager(final String apiKey) throws Exception {
        context = new GalnofenContextImpl(RuntimeEnvironment.getApplication(), new Configuration() {
            public String getApiKey() {
                return apiKey;
            }

            public String getBundleConfiguration() {
                return "{}";
            }
        });
        context.setExtraApiParams("{\"user\":{\"uid\":\"u-1\"},\"app\":{\"appStore\":\"amazon\"}}");
        new ApiHeader(context).cache(null);
        return new ApiManager(new ApiThreadPoolExecutor(2, 4, 10L, 30L, TimeUnit.SECONDS), context);
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Clears what earlier tests left on the server, so the request counts below start from
        // zero.
        server.reset();
        manager = manager("test-key");
    }

    @After
    public void tearDown() {
        manager.purge();
    }

    @Test
    public void successOnThePoolCarriesHeaderParamsAndExtraParams() throws Exception {
        Outcome outcome = new Outcome();
        manager.Api().withMethod("readMessages").withParams("types", java.util.Arrays.asList("Text")).withParams("limit", 1)
                .withListeners(outcome).execute();
        // The listener runs on a pool thread, so the test blocks for up to 10 seconds.
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));

        assertNotNull(outcome.success);
        assertEquals(200, outcome.success.getApiResponse().getStatusCode());
        // The response params are parsed into JSON, and the first message's subj is what the
        // server returns for readMessages.
        assertEquals("Welcome", outcome.success.getApiResponse().getParams().getJSONArray("messages").getJSONObject(0).getString("subj"));
        JsonObject body = server.received("readMessages").get(0);
        // The limit passed as an int goes out as a JSON number.
        assertEquals(1, body.getAsJsonObject("params").get("limit").getAsInt());
        JsonObject header = body.getAsJsonObject("header");
        assertEquals(context.getPackageName(), header.getAsJsonObject("app").get("packageName").getAsString());
        // the extra params given to boot reach the header, merged with what the SDK puts there
        assertEquals("amazon", header.getAsJsonObject("app").get("appStore").getAsString());
        assertEquals("u-1", header.getAsJsonObject("user").get("uid").getAsString());
        assertEquals(context.getOpenUdid(), header.getAsJsonObject("user").get("openUdid").getAsString());
        assertEquals(context.getDeviceId().getInstallId(), header.getAsJsonObject("user").get("installId").getAsString());
        // The body is sent gzipped to a path that ends in the command name.
        assertTrue(server.gzipped().contains("/api/vendor/commands/readMessages"));
    }

    @Test
    public void serverErrorsAreRetriedUntilSuccess() throws Exception {
        // The next two requests fail with a server error. The default retry count allows a third
        // try, which succeeds, so three requests arrive.
        server.failNext(2);
        Outcome outcome = new Outcome();
        manager.Api().withMethod("getEnvars").withRetryInterval(10L).withListeners(outcome).usingAsync(false).execute();

        assertNotNull(outcome.success);
        assertEquals(3, server.received("getEnvars").size());
        assertTrue(outcome.success.getApiResponse().getParams().has("inbox"));
    }

    @Test
    public void lastFailedTryReportsTheErrors() throws Exception {
        // Five failures are queued but withRetryCount(2) allows only two tries, so the listener
        // gets apiFailed with one exception per try.
        server.failNext(5);
        Outcome outcome = new Outcome();
        manager.Api().withMethod("getEnvars").withRetryCount(2).withRetryInterval(10L).withParams("n", 1)
                .withListeners(outcome).usingAsync(false).execute();

        assertNotNull(outcome.failed);
        assertEquals(2, server.received("getEnvars").size());
        assertEquals(2, outcome.exceptions.size());
        assertEquals(500, outcome.failed.getApiResponse().getStatusCode());
        // The last answer was still retryable, so the failure came from running out of tries.
        assertTrue(outcome.failed.getApiResponse().shouldRetry());
        // The original request params are kept on the failed Api.
        assertEquals(1, outcome.failed.getApiRequest().getParams().getParams().get("n"));
    }

    @Test
    public void clientErrorIsNotRetried() throws Exception {
        Outcome outcome = new Outcome();
        // An unknown command gets a 404, and the single recorded request shows it is not retried.
        manager.Api().withMethod("noSuchCommand").withRetryInterval(10L).withListeners(outcome).usingAsync(false).execute();

        assertEquals(1, server.received("noSuchCommand").size());
        assertEquals(404, outcome.failed.getApiResponse().getStatusCode());
        assertFalse(outcome.failed.getApiResponse().shouldRetry());
        // A 404 does not leave the application marked as unauthorized.
        assertTrue(context.isApplicationAuthoirized());
    }
}
