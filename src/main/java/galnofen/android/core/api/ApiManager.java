package galnofen.android.core.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import galnofen.android.core.Constants;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.concurrent.ApiThreadPoolExecutor;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes Api requests and sends them: POST to Constants.API.HTTP.SERVER_LOCATION + method, with
 * the API key in X-Api-Key and the body {"header": ApiHeader, "params": {...}}, gzipped from
 * DEFAULT_SYNC_MIN_GZIP_BYTES on.
 */
public class ApiManager {

    private static final Logger log = new Logger(ApiManager.class);

    private final ApiThreadPoolExecutor executor;
    private final GalnofenContext context;

    public ApiManager(ApiThreadPoolExecutor executor, GalnofenContext context) {
        this.executor = executor;
        this.context = context;
    }

    /**
     * @return a new request to build and execute
     */
    public Api Api() {
        return new Api(this);
    }

    public boolean prestartCoreThread() {
        return executor.prestartCoreThread();
    }

    /**
     * Stops the pool: queued requests are dropped and running ones interrupted.
     */
    public void purge() {
        executor.shutdownNow();
    }

    ApiThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * One try of the request. 401 and 403 deauthorize the app; once it is deauthorized nothing is
     * sent.
     *
     * @throws IOException        when the server cannot be reached
     * @throws GalnofenException  when the request cannot be made
     */
    ApiResponse send(ApiRequest request) throws IOException, GalnofenException {
        if (!context.isApplicationAuthoirized()) {
            throw new GalnofenException("Application is not authorized");
        }
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            json.put("header", new JSONObject(new ApiHeader(context).get()));
            json.put("params", JsonHelper.getJSON(request.getParams().getParams()));
            body = json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new GalnofenException(e);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(Constants.API.HTTP.SERVER_LOCATION + request.getMethod()).openConnection();
        try {
            conn.setConnectTimeout(Constants.API.HTTP.CONN_TIMEOUT_MILLIS);
            conn.setReadTimeout(Constants.API.HTTP.SOCK_TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (context.getApiKey() != null) {
                conn.setRequestProperty("X-Api-Key", context.getApiKey());
            }
            if (body.length >= Constants.API.HTTP.DEFAULT_SYNC_MIN_GZIP_BYTES) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                body = zipped.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            log.d("Api %s answered %d", request.getMethod(), status);
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                context.deauthorizeApp();
            }
            return new ApiResponse(status, readJson(status < 400 ? conn.getInputStream() : conn.getErrorStream()), status >= 500);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * @return the JSON the stream holds, an empty object when it holds none
     */
    private JSONObject readJson(InputStream in) throws IOException {
        if (in == null) {
            return new JSONObject();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        try {
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
