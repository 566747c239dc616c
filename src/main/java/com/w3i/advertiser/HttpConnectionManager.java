package com.w3i.advertiser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes the HTTP clients of the advertiser calls. Each call gives a new client, since HTTPServiceManager.release()
 * shuts the client down after use.
 */
public class HttpConnectionManager {

	public HttpClient getHttpClient() {
		// A new client per call: executeServerRequest shuts its connection manager down, so a
		// shared client would be dead on the next call.
		return new DefaultHttpClient();
	}

	/**
	 * Posts a JSON body and returns the response body.
	 */
	public String executeServerRequest(String url, String jsonBody) throws Exception {
		HttpClient client = getHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Accept", "application/json");
			post.addHeader("Content-Type", "application/json");
			post.setEntity(new StringEntity(jsonBody, "UTF-8"));
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on failure too, and only after the body was read into a string.
			client.getConnectionManager().shutdown();
		}
	}
}
